package com.gh.androcodi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.game.ui.BitmapCanvas;
import app.game.ui.ButtonPanel;
import app.game.ui.Connection;
import app.game.ui.GameScene;
import app.game.ui.GameSurfaceView;
import app.game.ui.Geometry;
import app.game.ui.KeyState;
import app.game.ui.SineTween;
import app.game.ui.TouchEvent;

public class GameView extends GameSurfaceView implements SurfaceHolder.Callback {
	/**
	 * Static, so it is shared by every GameView; each constructor replaces it.
	 */
	public static Events renderThread;
	public static boolean useFixedSize = true;	// 화면 크기 상한 적용 여부
	public GameScreen2 gameState;
	public SpritePool spritePool;
	public SaveDatabase database;				// 세이브 테이터 생성 기록
	String dbName = "gh_androcodi";				// 아껴설정 파일기록
	public SaveStore settings;
	public String version = "1.0.0";
	String countryName = null;
	public boolean enabled = true;
	public boolean initialized = false;		// 초기화 여부	
	public MainGame activity;				// 액션티비트 참조자
	public View drawView;
	public ViewHandler handler;
	public GameView(Context context,AttributeSet attrs,MainGame parent) {
		super(context, attrs);
		this.context = context;
		this.activity = parent;// 액션티비트 복사
		attributes = attrs;
		holder = getHolder();
		holder.addCallback(this);
		// 게임 플래그
		settings = new SaveStore();
		// 게임 및 사용자 환경객체 생성
		keyState = new KeyState();
		/// 업데이트 객체생성
		renderThread = new Events(getHolder(), this);
		spritePool = new SpritePool();
		geometry = new Geometry();
		// 트윈처리
		tweenCalc = new SineTween();
		gameScene = new GameScene(context);
		// 데이터저장
		database = new SaveDatabase(context, this.dbName);
		// Open only while loading, and closed again after the try even when loading throws.
		database.open();
		// 버전번호를 최신의 버전코드로 갱신한다.
		this.version = context.getString(R.string.androcodi_app_ver);
		try 
		{   // 저장 데이터를 읽어들인다.
			SaveStore saved = database.load();

			// No saved record means first run: defaults are filled in and saved at once.
			if(saved == null){
				Log.d("View", "db init"+this.settings.revision);
				// 초깃값 셋팅
				this.settings.level = -1;
				this.settings.mode = 1;
				this.settings.scale = 1.0f;
				this.settings.quality = 1;               
				this.settings.sound = 0;
				this.settings.hint = 0;
				this.settings.tutorial = 0;
				this.settings.name = "";
				this.settings.version = this.version;
				database.write(settings);
			}else{
				// The freshly built default object is cleared and replaced by the loaded one.
				settings.clear();
				settings = null; // 메모리 객체지우고
				// 기본 셋팅객체에 복사한다.
				this.settings = saved;
			}
		}catch (Exception e) {
			Logger.getLogger(GameView.class.getName()).log(Level.SEVERE, null, e);
		}
		database.close();
		connection = new Connection(parent);
		
        // High quality only when scale is exactly 1.0f.
        if(settings.scale == 1.0f) this.gameScene.highQuality = true;
        else gameScene.highQuality = false;
	    this.setDrawingCacheEnabled(true);
		// 게임 핸들러생성
		this.handler = new ViewHandler(this);
		Log.d(this.toString(),"INIT ");
		// 가로 세로 사이즈 0;
		screenWidth = 0; surfaceWidth = 0;
	}
	// 모든 객체 해제한다.
	public void shutdown()
	{
		// Does nothing unless setupSurface has run.
		if(!initialized)return;
		drawView = null;
		if(renderThread !=null)
			renderThread.onExit(0, 0, 0, 0);
		if(gameState != null){
			gameState.dispose();
		}gameState = null;
		if(gameLoop != null){
			gameLoop.dispose(); 
		}gameLoop = null;
		if(spritePool != null){
			spritePool.clearAll();
			spritePool = null;
		}
		if(gameScene != null){gameScene.close(); gameScene = null;}
		if(connection != null){connection.close(); connection = null;}
		// 버퍼 해제
		if(primaryBuffer !=null){primaryBuffer.release();}primaryBuffer = null;
		if(secondaryBuffer !=null){secondaryBuffer.release();}secondaryBuffer = null;
		tweenCalc = null;
		initialized = false;
	}
	// 26 메세지 창 출력하기
	public void showMessage(String title, String content)
	{
		activity.runOnUiThread(new ShowMessageTask(this,title,content));
	}
	// 27. 시스템 메세지 표시
	public void showDialog(int id, String content,String title)
	{
		statusText = content; titleText = title;
		// Stored before the task is posted, so the text is in place when the dialog is shown.
		activity.runOnUiThread(new ShowDialogTask(this,id));
	}
	// 설정된 사이즈를 배율계산 이전에 설정한다.
	public void setViewSize(int w, int h)
	{
		surfaceWidth = w; surfaceHeight =h;
		// 업데이트 배율을 계산한다.
		scaleX = (float)surfaceWidth/screenWidth;
		scaleY = (float)surfaceHeight/screenHeight;
		Log.d(this.toString(),w+ "_INIT_" +h);
	}
	/// 스레드 종료하기 비동기연산이라 만약을 대비해서 예외처리한다.
	public void stopThread()
	{
		if(renderThread == null){
			return;
		}
		// Only clears the running flag and does not wait for the thread to end.
		if(renderThread.isAlive()){
			renderThread.running = false;
			System.gc();              
			Log.d(this.toString(),"thread close"+renderThread);
		}
		// 혹시나 해서 한번더 쓰레드가 살아있는지 체크한다.
		if(renderThread.isAlive()){
			System.out.println("th live!!!. ^^;");
		}else{              
			renderThread.running = false;
			System.gc();
			Log.d(this.toString(),"thread close"+renderThread);
		}
	}
	public void setupSurface(int w, int h)
	{
		// 이미가비지 해제한다.
		System.gc();
		// 이미 초기화되었으면 종료한다.
		if(initialized){
			// Runs once; later size changes do not rebuild the buffers.
			return;
		}
		// 사이즈
		screenWidth = w; surfaceWidth = w; screenHeight = h; surfaceHeight =h;
		// The logical size is capped at 720x1280; e.g. a 1080x1920 surface gives 720x1280 and
		// scale 1.5 on both axes.
		if(useFixedSize){
			if(screenWidth > 720) screenWidth = 720;
			if(screenHeight > 1280) screenHeight = 1280;                 	
		}else {
			screenWidth = 480; screenHeight = 800;
		}
		Log.d("init",surfaceWidth + " " + surfaceHeight);
		scaleY = scaleX = 1.0f;// 초기값 설정하다.
		// 변환값 구하기 4:3 16:9비율
		scaleX = (float)(surfaceWidth)/screenWidth;
		scaleY = (float)(surfaceHeight)/screenHeight;
		// 가로 세로구분값 설정한다.
		centerX = screenWidth/2;centerY = screenHeight/2;
		// 하나는 게임화면에 쓰고 하나는 장면전환 화면
		primaryBuffer = 
		   new BitmapCanvas(new Canvas(), 0, 0, screenWidth, screenHeight);
		secondaryBuffer = 
		   new BitmapCanvas(new Canvas(), 0, 0, screenWidth, screenHeight);
		primaryBuffer.setContext(context);secondaryBuffer.setContext(context);
		// 깊이 테스트 및 알파블랜딩 기능 설정하다.
		this.settings.mode = 0;
		// mode is forced to 0 just above, so the true, true branch is always taken.
		if(this.settings.mode == 0){
			primaryBuffer.configurePaint(true, true);
		}else {
			primaryBuffer.configurePaint(false, false);
		}
		renderCallback = primaryBuffer.getRenderCallback();
		gameScene.effects = renderCallback;
		imageCache = primaryBuffer.getImageCache();
		initialized = true;
		if(gameLoop == null){
			gameLoop = new ButtonPanel(primaryBuffer);
		}// 클리어할색상 설정하기 (검은색)
		gameLoop.fillColor(Color.BLACK);
	}
	// 터치했을 때 이벤트
	@Override
	public boolean onTouchEvent(MotionEvent motion)
	{
		if(gameState != null){
			// Every touch is consumed, even when there is no gameState.
			gameState.onTouch(new TouchEvent(motion));
		}
		return true;
	}
	
    public void setDisplay(Display display)
    {
            this.display = display;
    }
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.d(this.toString(),"Change"+activity.activityState);
		// Ignored unless surfaceCreated has set activityState to 0.
		if(activity.activityState != 0) return;
		this.setupSurface(width, height);
		Events thread;
		// 활성화되어 있고 메모리 할당된 상태면 스레드 관련 모든 리소스를 해제한다.
		if(renderThread == null){
			thread = new Events(getHolder(),this);
		}else {
			// A live thread is only resumed if ready, and the method returns without passing the
			// new size.
			if(renderThread.isAlive()){
				if(renderThread.ready){
					// 살아 있으면 예약된 스레드를 해제하다.
					renderThread.onResume(0, 0, 0, 0);
					// 우선순위 스레드를 재가동한다.
					renderThread.setRunning(true);
				}
				return;
			}else {// 그렇지 않으면 순환객체를 제거후 다시 생성한다.
				// A finished Thread cannot be started again, so a new Events is built.
				renderThread = null;
				thread=new Events(getHolder(),this);
			}
		}
		// 스레드 원본과 스레드 버퍼를 복사한다.
		renderThread = thread;
		renderThread.primaryBuffer = primaryBuffer;
		renderThread.secondaryBuffer= secondaryBuffer;
		if(renderThread.ready){
			// 살아 있으면 예약된 스레드를 해제하다.
			renderThread.onResume(0, 0, 0, 0);
			// 우선순위 스레드를 재가동한다.
			renderThread.setRunning(true);
			// 스레드 가동하다.
			renderThread.start();
		}else if(renderThread.running){
			System.out.println("what????");
			renderThread.onResume(0, 0, 0, 0);
			return;
		}else {
			renderThread.setRunning(true);
			// 스레드 가동시키다.
			renderThread.start();
			// After starting, running is set to the thread's pendingRunning value.
			renderThread.setRunning(renderThread.pendingRunning);
		}
		// 설정된 사이즈를 스레드에 전달한다.
		renderThread.setSurfaceSize(width, height);
	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.d(this.toString(),"Create");
		activity.activityState = 0;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.d(this.toString(),activity.activityState+"__Destroy"+renderThread);
		boolean retry = true;
		// Runs once: finally always clears retry, and any join failure is swallowed.
		while(retry){
			try{
				stopThread();
				renderThread.join();
			}catch(Exception e){
				
			}finally{
				renderThread = null;
				retry = false;
			}
		}
	}
}
