/*
 * Assembles a framed image on a Canvas from the pieces of an OwnNinePatchImage. The four corner
 * bitmaps are scaled to the border size and placed at the corners. The four edge bitmaps are
 * scaled to the border thickness and tiled along the sides by drawRepeater. The middle is then
 * filled with a color or a tiled bitmap. The int-border overloads expand one value into an {x, y}
 * pair, and the Bitmap-returning overloads allocate an ARGB_8888 target; every path ends in the
 * Canvas version.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.zenrerel.effectimage.libs.declarations.MyPaint;

public class BitmapConstructor {
	
	// in order to keep x,y zoom ratio the same
	public static Bitmap constructBitmap(OwnNinePatchImage dmniObj, int borderWidth, int targetWidth, int targetHeight){
		// The same value goes to index 0 (x) and index 1 (y), so the border is equally thick on
		// both axes.
		int bdWidth[] = new int[]{borderWidth, borderWidth};
		return constructBitmap(dmniObj, bdWidth, targetWidth, targetHeight);
	}
	
	public static Bitmap constructBitmap(OwnNinePatchImage dmniObj, int borderWidth[], int targetWidth, int targetHeight){
		// The bitmap is sized exactly to the target and is returned even when the Canvas version
		// draws nothing because its checks fail.
		Bitmap oBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(oBmp);
		
		constructBitmap(canvas,dmniObj, borderWidth, targetWidth, targetHeight);
		return oBmp;
	}
	
	// in order to keep x,y zoom ratio the same
	public static void constructBitmap(Canvas canvas, OwnNinePatchImage dmniObj, int borderWidth, int targetWidth, int targetHeight){
		int bdWidth[] = new int[]{borderWidth, borderWidth};
		constructBitmap(canvas, dmniObj, bdWidth, targetWidth, targetHeight);
	}
	
	public static void constructBitmap(Canvas canvas, OwnNinePatchImage dmniObj, int borderWidth[], int targetWidth, int targetHeight){
		// Invalid input returns before clearCanvas, so the canvas keeps what it held; the border
		// array must hold the x thickness at index 0 and the y thickness at index 1.
		if( null == dmniObj || null == borderWidth)
			return;
		
		if( !dmniObj.isValid() || borderWidth.length != 2 ||targetHeight <= 0 || targetWidth <= 0)
			return;
		// The CLEAR mode wipes the target area to transparent first, so earlier content cannot
		// show through transparent pixels of the pieces.
		clearCanvas(canvas,targetWidth,targetHeight);
		
		// Slots 0-3 hold the corners, 4 the top, 5 the left, 6 the bottom and 7 the right edge.
		// Matrix 4 is shared by top and bottom, and matrix 5 by left and right. Only the first
		// four size entries are filled.
		final int unitTargetWidth[] = new int[7];
		final int unitTargetHeight[] = new int[7];
		final Bitmap targetBmpUnit[] = new Bitmap[8];
		final Matrix matrixs[] = new Matrix[6];
		for(int i=0;i<matrixs.length;i++){
			matrixs[i] = new Matrix();
		}
		// corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
		for(int i=0;i<4;i++){
			float maxHeight = (float)(dmniObj.getBitmapByIndex(i).getHeight());
			float maxWidth = (float)(dmniObj.getBitmapByIndex(i).getWidth());
			// Each corner is scaled to the border size: a 40x40 corner with border {20, 20} gets
			// scale 0.5 and becomes 20x20.
			float yScale = borderWidth[1]/maxHeight;
			float xScale = borderWidth[0]/maxWidth;
			matrixs[i].setScale(xScale, yScale);
			targetBmpUnit[i] = Bitmap.createBitmap(dmniObj.getBitmapByIndex(i), 0, 0, (int)maxWidth, (int)maxHeight, matrixs[i], false);

			unitTargetWidth[i] = targetBmpUnit[i].getWidth();
			unitTargetHeight[i] = targetBmpUnit[i].getHeight();
		}

		{
			float yScale = ((float)borderWidth[1])/dmniObj.mTopBmp.getHeight();
			// The tile height fits the border, and the width starts at the same factor and grows
			// by remainder / tile count. Example: a 20x40 top, border {20, 20} and targetWidth 145
			// give yScale 0.5, tile width 10, span 105, remainder 5 and count 10.5, so xScale is
			// about 0.524.
			float xScale = yScale * (( 1 + (targetWidth - 2*borderWidth[0] )%( yScale *dmniObj.mTopBmp.getWidth() )/( (targetWidth - 2*borderWidth[0] )/( yScale *dmniObj.mTopBmp.getWidth() ) )/( yScale *dmniObj.mTopBmp.getWidth() ) ));
			matrixs[4].setScale(xScale, yScale);
			targetBmpUnit[4] = Bitmap.createBitmap( dmniObj.mTopBmp, 0, 0, dmniObj.mTopBmp.getWidth(), dmniObj.mTopBmp.getHeight(), matrixs[4],false);
		
			targetBmpUnit[6] = Bitmap.createBitmap( dmniObj.mBottomBmp, 0, 0, dmniObj.mBottomBmp.getWidth(), dmniObj.mBottomBmp.getHeight(), matrixs[4],false);
		}
		{
			float xScale =  ((float)borderWidth[0])/dmniObj.mLeftBmp.getWidth();
			// Same fitting as the top with the axes swapped: borderWidth[0] fixes the width, and
			// the height stretches over the span between the vertical borders.
			float yScale = xScale * (( 1 + (targetHeight - 2*borderWidth[1] )%( xScale * dmniObj.mLeftBmp.getHeight() )/( (targetHeight - 2*borderWidth[1] )/( xScale *dmniObj.mLeftBmp.getHeight() ) )/( xScale *dmniObj.mLeftBmp.getHeight() ) ));
			matrixs[5].setScale(xScale, yScale);
			targetBmpUnit[5] = Bitmap.createBitmap( dmniObj.mLeftBmp, 0, 0, dmniObj.mLeftBmp.getWidth(), dmniObj.mLeftBmp.getHeight(), matrixs[5],false);

			targetBmpUnit[7] = Bitmap.createBitmap( dmniObj.mRightBmp, 0, 0, dmniObj.mRightBmp.getWidth(), dmniObj.mRightBmp.getHeight(), matrixs[5],false);
		}

		{
			Rect targetRect=null;
			
			// 1. draw corner bitmap
			canvas.drawBitmap(targetBmpUnit[0], null, 
					new Rect(0, 0, borderWidth[0], borderWidth[1]),
					null);
			canvas.drawBitmap(targetBmpUnit[1], null, 
					new Rect(targetWidth - borderWidth[0], 0, targetWidth, borderWidth[1]),
					null);
			canvas.drawBitmap(targetBmpUnit[2], null, 
					new Rect(targetWidth - borderWidth[0], targetHeight - borderWidth[1], targetWidth, targetHeight),
					null);
			canvas.drawBitmap(targetBmpUnit[3], null, 
					new Rect(0, targetHeight - borderWidth[1], borderWidth[0], targetHeight),
					null);
			
			// 2 draw middle tiled bitmap
			// 2.1 top
			targetRect = new Rect( unitTargetWidth[0], 0, targetWidth - unitTargetWidth[1], unitTargetHeight[1]);
			drawRepeater(canvas, targetBmpUnit[4], targetRect);
			
			// 2.2 bottom
			targetRect = new Rect( unitTargetWidth[0], targetHeight - unitTargetHeight[3], targetWidth - unitTargetWidth[2], targetHeight);
			drawRepeater(canvas, targetBmpUnit[6], targetRect);
			
			// 2.3 left
			targetRect = new Rect( 0, unitTargetHeight[0], unitTargetWidth[0], targetHeight - unitTargetHeight[3]);
			drawRepeater(canvas, targetBmpUnit[5], targetRect);
			
			// 2.4 right
			targetRect = new Rect( targetWidth - unitTargetWidth[1], unitTargetHeight[1], targetWidth, targetHeight - unitTargetHeight[2]);
			drawRepeater(canvas, targetBmpUnit[7], targetRect);
			
			// 3. draw middle bkgnd color
			if(dmniObj.mMiddleBmp == null){
				MyPaint pnt = new MyPaint();
				pnt.setColor( dmniObj.mBgColor );
				targetRect = new Rect( unitTargetWidth[0], unitTargetHeight[0], 
						targetWidth - unitTargetWidth[2], targetHeight - unitTargetHeight[2]);
				canvas.drawRect( targetRect, pnt);	
			}else{
				
				targetRect = new Rect( unitTargetWidth[0], unitTargetHeight[0], 
						targetWidth - unitTargetWidth[2], targetHeight - unitTargetHeight[2]);
				drawRepeater(canvas, dmniObj.mMiddleBmp, targetRect);				
			}
		}
	}
	
	private static void clearCanvas(Canvas canvas, int width, int height){
		MyPaint pnt = new MyPaint();
		pnt.setAntiAlias( true );
		pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRect( rect, pnt);
	}
	
	/**
	 * 在目标区域平铺.
	 */
	public static void drawRepeater(Canvas canvas, Bitmap src, Rect drawRect){
		if(src == null || null == canvas){
			return;
		}

		MyPaint pt = new MyPaint();
		float width = src.getWidth();
		float height = src.getHeight();
		// Each tile grows by remainder / tile count so that whole tiles nearly fill the region: a
		// 10-wide bitmap over 105 pixels gives a remainder of 5, a count of 10.5, a tile about
		// 10.48 wide and 10 columns.
		width += ( drawRect.width() % (int) width )/(drawRect.width()/width);
		height += ( drawRect.height() % (int) height )/(drawRect.height()/height);

		int xTimes = (int)( drawRect.width()/width );
		if( drawRect.width() < width )
			xTimes = 1;

		int yTimes = drawRect.height();
		yTimes = (int)( yTimes/height );
		if( drawRect.height() < height )
			yTimes = 1;

		for (int x = 0; x < xTimes ; x++) {
			for (int y = 0; y < yTimes; y++) {
				Rect rSrc = new Rect();
				Rect rDst = new Rect();

				// rSrc is the cell on the canvas and rDst the whole source bitmap, so drawBitmap
				// scales the full bitmap into each cell.
				rSrc.left = (int)( drawRect.left + x * width );
				rSrc.top = (int)(drawRect.top + y * height );
				rSrc.right = (int)( drawRect.left + (x+1) * width );
				rSrc.bottom = (int)( drawRect.top + (y+1) * height );

				rDst.left = 0;
				rDst.top = 0;
				rDst.right = src.getWidth();
				rDst.bottom = src.getHeight();
				// The last row and column are snapped to the region's edge, so the gap left by
				// truncating the tile count is covered by stretching them.
				if (y == yTimes -1) {
					rSrc.bottom = drawRect.bottom;
				}
				if (x == xTimes -1) {
					rSrc.right = drawRect.right;
				}
				canvas.drawBitmap(src, rDst, rSrc, pt);
			}
		}
	}
}
