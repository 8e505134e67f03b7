package com.gh.androcodi;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.game.ui.BitmapCanvas;

// 드로잉 클래스
public class PathDrawer 
{
	Path path;
	public Rect bounds;
	Paint paint;
	int startIndex; // 시작 위치
    int limit; // 크기
    int pointCount = 0;
    float lastX, lastY;
    int width, halfWidth;
    boolean dirty; 
    public PathDrawer(int strokeWidth, int color)
    {
    	// Integer halving, e.g. a width of 5 gives a halfWidth of 2.
    	this.width = strokeWidth; this.halfWidth = width / 2; 
    	startIndex = 0; limit = 1000;
    	paint = new Paint();
    	paint.setColor(color);
    	paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth); // 선굵기 
    	path = new Path();
    	dirty = true;
    }
    /**
     * After release, any draw or point call throws NullPointerException.
     */
    public void release()
    {
    	path = null; paint = null;
    }
    // 헛점 생성
    public void addPoint(float x, float y)
    {
    	// 시작점 설정
    	if(pointCount == 0)
    	{
    		// The first point goes through start, which resets the path and bounds and sets
    		// pointCount to 0 before this increment.
    		start(x, y); pointCount++; return;
    	} 
    	// 중복처리
		if (lastX == x && lastY == y) {
			return;
		}
		// 선그리기
		path.lineTo(x, y); // 이동
		// Moving after each line starts a new contour per segment, and the round caps join the
		// segments.
		path.moveTo(x, y); // 시작점 이동
		// 점개수 갱신되어야한다.
		pointCount++;
		// 현재 업데이트 위치 갱신하기
		lastX = x; lastY = y;
		// 영역 체크
		expandBounds(x, y);
    }
    public void draw(BitmapCanvas g)
    {
    	g.canvas.drawPath(path, paint);
    }

    // 경로를 지우고 점개수를 초기화한다.
    public void reset()
    {
    	// Bounds are cleared and the last point kept; the next addPoint sees pointCount 0 and calls
    	// start, which rebuilds them.
    	path.reset();
    	pointCount = 0;
    	bounds = null;
		dirty = true;
    }
    // 영역 계산
    void expandBounds(float x, float y)
    {
    	// 영역 체크
		if(bounds.left < 0 || bounds.left > x){bounds.left = (int)x;} // 영상좌표와 일치하다.
		if(bounds.right < 0 || bounds.right < x){bounds.right = (int)x;}
		if(bounds.top < 0 || bounds.top > y){bounds.top = (int)y;}
		if(bounds.bottom < 0 || bounds.bottom < y){bounds.bottom = (int)y;}
    }
    public void start(float x, float y)
    {
    	path.reset();
    	// 시작위치 이동
		path.moveTo(x, y);
		pointCount = 0; lastX = x; lastY = y; dirty = true;
    	// 영역 재정의하기
    	bounds = null; bounds = new Rect(-1,-1,-1,-1);
    	expandBounds(x, y);
    }
}
