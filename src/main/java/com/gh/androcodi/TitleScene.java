/*
 * Title scene that moves from S_INIT to S_TITLE on its first update. After that, each update
 * paints a blue screen with the view's wrapped title text and a footer line, and closes the
 * activity once key 0 reads as pressed. Touching a sprite records its id in key 5 and clears key
 * 0. onHit ignores further hits while key 5 stays pressed.
 */
package com.gh.androcodi;

import android.graphics.Color;
import android.os.Handler;
import app.game.ui.BitmapCanvas;
import app.game.ui.GameSurfaceView;
import app.game.ui.Sprite;

public class TitleScene extends GameScreen2 {

	// 상태 정의
	public enum SceneState {
		APP_INIT,		// 0 : 앱초기화
		S_INIT,			// 1 : 초기화
		S_START,		// 2 : 스타트
		S_TITLE,		// 3 : 타이틀
		S_MAINMENU,		// 4 : 메인 메뉴
		S_GROUPMENU,	// 5 : 분류 선택
		S_GAMEMENU,		// 6 : 게임 선택
		S_RANKMENU,		// 7 : 랭킹 선택
		S_OPTIONMENU,	// 8 : 옵션 선택
		S_SELECTCHAR,	// 9 : 캐릭터 선택 
		S_MAIN,			// 10: 플레이 메인
		S_END,			// 11: 끝
		S_MAX,			// 12:
	}
	public SceneState state;

	public TitleScene(GameView view, Handler handler) {
		bind(view, handler);
		reset();
	}
	
	public void reset() {
		state = SceneState.S_INIT;
		canvas.restoreCanvas();
    	backBuffer.restoreCanvas();
	    timer = 0;
	    waiting = true;
	}
	
	@Override
	public void dispose() {
		view.imageCache.clear();
    	view.renderCallback.release();
    	view.spritePool.resetAll();

    	view.gameScene.release();
    	
    	canvas.restoreCanvas();
    	backBuffer.restoreCanvas();
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean update() {
        switch (state) {
        case S_INIT:
	        state = SceneState.S_TITLE;
            // This switching pass returns false. Every other pass returns true, including states
            // that have no case and do nothing.
            return false;

        case S_TITLE:
		    canvas.setPaintColor(Color.BLUE);
		    canvas.fillRect(0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);
		    canvas.setPaintColor(Color.WHITE);
		    canvas.setTextStyle(30.0f, 1.0f);
		    canvas.drawTextWrapped(view.titleText, 10, 10, GameSurfaceView.screenWidth-20, Color.WHITE, 30);
		    canvas.drawText("\ud654\uba74\uc744 \ud130\uce58\ud558\uba74 \uc885\ub8cc\ud569\ub2c8\ub2e4.", GameSurfaceView.centerX, GameSurfaceView.screenHeight-5, 9);
			if (view.keyState.keyStates[0].isPressed) {
				view.activity.finish();
			}
			break;
        }
		return true;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onHit(Sprite sprite) {
		// A second hit while key 5 is still pressed is ignored, so only the first touched sprite's
		// id is kept.
		if (view.keyState.keyStates[5].isPressed) {
			// 키누름 체크
			return;
		}
   	 	// 화면 레이어 처리
		sprite.blendMode = BitmapCanvas.dstOutMode;
		// 키동작 표시
		view.keyState.keyStates[0].isPressed = false;
		view.keyState.keyStates[5].isPressed = true;
		// Key 5's code carries the id of the touched sprite.
		view.keyState.keyStates[5].code = sprite.id;
		
	}


}
