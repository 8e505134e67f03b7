package com.gh.androcodi;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.Queue;

import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.SoundPlayer;

// 시적기능 영역을 터치하면 주변영역만 라인을 덮는다.
public class FloodFillTool 
{	
	BitmapImage sourceMap;
	BitmapImage workMap;
	SoundPlayer renderer;
	BitmapCanvas target;
	
	/// 변수 및 상태객체선언
	int[][] grid;
	public float offsetX, offsetY;
	
	// 격자정보 셀타일 값을 반환한다. 범위 밖이면 100
	public int cellAt(int x, int y)
	{
		// Out-of-range cells report 100, not the filled mark 99, so a check for 99 never skips
		// them.
		if (x < 0 || x >= renderer.getImage().width
		   || y < 0 || y >= renderer.getImage().height)
			return 100;
		return grid[y][x];
	}
	public void resetState()
	{
		// With workMap released, renderTo falls back to the renderer's image.
		if(workMap !=null){workMap.release();}workMap = null;
		renderer.clearCanvas();
		clearGrid();
	}
	// 격자정보 셀타일의 값을 설정한다.
	public void setCell(int x, int y, int value)
	{
		// The value is cast to byte first, so values above 127 wrap, e.g. 200 is stored as -56; 99
		// and 100 fit unchanged.
		grid[y][x] = (byte)value;
	}
	
	public void drawStroke(Path path, int penSize, int penType, int color)
	{
		renderer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		renderer.paint.setStrokeWidth(penSize);
		
		renderer.canvas.drawPath(path, renderer.paint);
	}

	// 작업 이미지를 캔버스에 그린다.
	void renderTo(BitmapCanvas g)
	{
		// The fill result is shown once a fill has created workMap; otherwise the renderer's image
		// is shown.
		BitmapImage im = workMap == null ? renderer.getImage() : workMap;
		g.drawImage(im,offsetX, offsetY);
	}
	public void setup(BitmapCanvas g, BitmapImage source)
	{
		// 사용자 캔버스를 셋업한다.
		target = g;
		// A null source changes only target and keeps the previous grid and renderer.
		if(source == null){return;}
		// 원본 이미지를 설정한다.
		sourceMap = source;
		// 이미지 토대로 격자 정보를 갱신한다.
		if(renderer!=null){renderer.close();} renderer = null;
		if(grid!=null){grid=null;}
		// 타일 그리드 메모리할당
		// The grid is grid[height][width], so it is indexed grid[y][x].
		grid = new int[source.height][source.width];
		// 브러시 텍스쳐만들기 
		renderer = new SoundPlayer(g, g.createImage(source.width, source.height));
		// 격자정보 전부 클리어한다.
		clearGrid();
	}
	// 큐에 추가
	void enqueueIfInside(Queue<Point> histories, int x, int y, Rect bound)
	{
		if (isInside(x, y, bound))
			histories.add(new Point(x, y));
	}
	// 영역 안쪽인가?
	public boolean isInside(int x, int y, Rect bound)
	{
		// All four edges count as inside, unlike Rect.contains, which excludes right and bottom.
		return x >= bound.left && x <= bound.right && y >= bound.top && y <= bound.bottom;
	}
	// 실행 procedure
	public boolean floodFillRegion(int startX, int startY, Rect bound, MainGame parent)
	{
		// 시작점이 영역 안에 있는지 체크한다.
		if(bound == null || !isInside(startX, startY, bound)
		   || bound.left < 0 || bound.right < 0 
		   || bound.top < 0 || bound.bottom < 0)
		{
			// Rejects a null bound, a start outside it, or any negative edge; what 0 is shown as a
			// toast.
			parent.getHandler().sendMessage(parent.getHandler().obtainMessage(0, "Processing Error[0x110]"));
		    return false;
		}
		// 대기 메세지를 표시한다.
		parent.getHandler().sendMessage(parent.getHandler().obtainMessage(0, parent.getString(R.string.androcodi_waitinfo)));
		// 범위 임시 정의 
		Rect filled = new Rect(-1,-1,-1,-1);
		// 텍스쳐 할당(생성)
		if(workMap == null)
		{
			// 버퍼생성
			workMap = target.createImage(sourceMap.width, sourceMap.height);
		}else 
		{
		    // 비트맵 클리어	
			workMap.reset();
			// The cells the last fill marked 99 are cleared with its image, so they fill again.
			clearGrid();
		}
		// 재귀함수 대신에 큐를 사용해서 시적점 이력을 지정한다.
	    Queue<Point> histories = new LinkedList<Point>();
	    // A queue instead of recursion keeps large regions from exhausting the stack.
	    histories.add(new Point(startX, startY));
	    // 이터레이션 시작
	    Point pixel = null;
		for (int y = startY; y < sourceMap.height; y++) 
		{
			for (int x = startX; x < sourceMap.width; x++) 
			{	
				if(cellAt(x, y)== 99) continue;
				while(!histories.isEmpty())
				{
					pixel  = histories.remove(); // 가장 가까이 인접한 픽셀을 지정한다.
				    // 영역 밖이거나 이미 처리된 셀이면 건너뛴다.
					if(pixel.x < 0 || pixel.x >= sourceMap.width || pixel.y < 0 || pixel.y >= sourceMap.height
					   || cellAt(pixel.x, pixel.y) == 99 
					   || renderer.getImage().bitmap.getPixel(pixel.x,pixel.y)!=0) continue; 
					// 범위 결과 업데이트
					if(filled.left < 0 || filled.left > pixel.x){filled.left = pixel.x;} // 영상좌표와 일치하다.
					// -1 marks an edge as unset, since a filled pixel's coordinates are never
					// negative.
					if(filled.right < 0 || filled.right < pixel.x){filled.right = pixel.x;}
					if(filled.top < 0 || filled.top > pixel.y){filled.top = pixel.y;}
					if(filled.bottom < 0 || filled.bottom < pixel.y){filled.bottom = pixel.y;}
					// 원본 픽셀을 작업 이미지에 복사한다.
					workMap.bitmap.setPixel(pixel.x, pixel.y, sourceMap.bitmap.getPixel(pixel.x, pixel.y));
					// Marking 99 before queueing neighbours lets a cell queued twice be skipped
					// when it is dequeued again.
					setCell(pixel.x, pixel.y, 99); // 처리완료 표식
					// 인접한 셀을 큐에 넣는다.
					enqueueIfInside(histories,pixel.x + 1, pixel.y,bound);
					enqueueIfInside(histories,pixel.x - 1, pixel.y,bound);
					enqueueIfInside(histories,pixel.x, pixel.y + 1,bound);
					enqueueIfInside(histories,pixel.x, pixel.y - 1,bound);
				}
			}
		}
		parent.getHandler().sendMessage(parent.getHandler().obtainMessage(0, "Processing Success!"));
		System.gc(); return true;
	}
	
    /// 해제
	public void release(){
		sourceMap = null;
		if(workMap !=null){workMap.release();} workMap=null;
		if(renderer !=null){renderer.close();} renderer = null;
	}
	// Grid 클리어
	public void clearGrid()
	{
		// Loops over the renderer's image size, so grid must have at least that size; setup
		// allocates both from the source.
		for (int y = 0; y < renderer.getImage().height; y++) {
			for (int x = 0; x < renderer.getImage().width; x++) {
				grid[y][x] = 0;
			}
		}
	}
};
