/*
 * Loads the pieces of a framed border image (four corners, four edges and a center fill) from
 * either a resource typed array or numbered files with a JSON config, and exposes them as public
 * fields for drawing code to read. Each constructor fills the fields once; when a source stores
 * only some pieces, the rest are made by flipping stored ones through ImageFile. isValid reports
 * whether the minimum pieces loaded, and release recycles the bitmaps when the caller is done.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OwnNinePatchImage {

	private static final String configFileName = "config";
	/**
	 * Center fill color, used when the center is a color rather than mMiddleBmp; starts as white
	 * in both constructors.
	 */
	public int mBgColor;
	/**
	 * Border sizes read from the JSON config. Only the file constructor sets them, and each stays
	 * 0 when its key is absent.
	 */
	public int mTopWidth = 0;
	public int mTopWidthInner = 0;
	public int mLeftWidth = 0;
	public int mLeftWidthInner = 0;
	public Bitmap mLeftUpBmp;
	public Bitmap mRightUpBmp;
	public Bitmap mRightBottomBmp;
	public Bitmap mLeftBottomBmp;
	public Bitmap mTopBmp;
	public Bitmap mBottomBmp;
	public Bitmap mLeftBmp;
	public Bitmap mRightBmp;
	public Bitmap mMiddleBmp;

	/**
	 * Index 0 of the typed array holds the piece count (4 or 7) and index 1 holds the center kind
	 * ("color" or "bitmap"). Drawables follow from index 2, and the center value comes last. Any
	 * other count leaves every bitmap null, so isValid returns false.
	 */
	public OwnNinePatchImage(Resources res, int nameTypeArrayResID) {
		mBgColor = Color.WHITE;
		TypedArray drawable_ids = res.obtainTypedArray(nameTypeArrayResID);
		int number = drawable_ids.getInt(0, -1);
		if (number == 4) {
			// Only the upper left corner is stored; the other corners are mirrored from it
			BitmapDrawable luidd = (BitmapDrawable) drawable_ids.getDrawable(2);
			mLeftUpBmp = luidd.getBitmap();
			mRightUpBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftUpBmp, false);
			mRightBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT, mLeftUpBmp, false);
			mLeftBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mLeftUpBmp, false);
			mTopBmp = ((BitmapDrawable) drawable_ids.getDrawable(3)).getBitmap();
			mLeftBmp = ((BitmapDrawable) drawable_ids.getDrawable(4)).getBitmap();
			if (drawable_ids.getString(1).equals("color")) {
				mBgColor = drawable_ids.getInteger(5, 0xFFFFFF);
			} else if (drawable_ids.getString(1).equals("bitmap")) {
				mMiddleBmp = ((BitmapDrawable) drawable_ids.getDrawable(5)).getBitmap();
			}
		} else if (number == 7) {
			mLeftUpBmp = ((BitmapDrawable) drawable_ids.getDrawable(2)).getBitmap();
			mRightUpBmp = ((BitmapDrawable) drawable_ids.getDrawable(3)).getBitmap();
			mRightBottomBmp = ((BitmapDrawable) drawable_ids.getDrawable(4)).getBitmap();
			mLeftBottomBmp = ((BitmapDrawable) drawable_ids.getDrawable(5)).getBitmap();
			mTopBmp = ((BitmapDrawable) drawable_ids.getDrawable(6)).getBitmap();
			mLeftBmp = ((BitmapDrawable) drawable_ids.getDrawable(7)).getBitmap();
			if (drawable_ids.getString(1).equals("color")) {
				mBgColor = drawable_ids.getInteger(8, 0xFFFFFF);
			} else if (drawable_ids.getString(1).equals("bitmap")) {
				mMiddleBmp = ((BitmapDrawable) drawable_ids.getDrawable(8)).getBitmap();
			}
		}
		// The TypedArray must be recycled once all values are read and must not be touched
		// afterwards.
		drawable_ids.recycle();
	}

	/**
	 * The path is joined directly to the file names, so it must end with a separator: "frames/a/"
	 * reads "frames/a/config", "frames/a/1" and so on. Files are numbered like a 3x3 grid read row
	 * by row: 1 top-left, 2 top, 3 top-right, 4 left, 5 center, 6 right, 7 bottom-left, 8 bottom,
	 * 9 bottom-right. Any exception is caught and printed, so fields loaded before the failure
	 * keep their values and later ones stay null.
	 */
	public OwnNinePatchImage(Context c, String path, boolean fromAssets) {
		mBgColor = Color.WHITE;
		try {
			String configPath = path + configFileName;
			StringBuilder sb = new StringBuilder();
			InputStream is = getInputStream(c, fromAssets, configPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
			is.close();
			JSONObject jo = new JSONObject(sb.toString());
			// "number" is required; getInt throws if it is missing, which ends loading here.
			int number = jo.getInt("number");
			if (jo.has("topwidth")) {
				mTopWidth = jo.getInt("topwidth");
			}
			if (jo.has("topwidthinner")) {
				mTopWidthInner = jo.getInt("topwidthinner");
			}
			if (jo.has("leftwidth")) {
				mLeftWidth = jo.getInt("leftwidth");
			}
			if (jo.has("leftwidthinner")) {
				mLeftWidthInner = jo.getInt("leftwidthinner");
			}
			is = getInputStream(c, fromAssets, path + "1");
			mLeftUpBmp = BitmapFactory.decodeStream(is);
			is.close();
			is = getInputStream(c, fromAssets, path + "2");
			mTopBmp = BitmapFactory.decodeStream(is);
			is.close();
			is = getInputStream(c, fromAssets, path + "4");
			mLeftBmp = BitmapFactory.decodeStream(is);
			is.close();
			// Any center value other than "color" loads file 5 as the center bitmap.
			if (jo.getString("center").equals("color")) {
				int a = jo.getInt("centercolora");
				int r = jo.getInt("centercolorr");
				int g = jo.getInt("centercolorg");
				int b = jo.getInt("centercolorb");
				// Each component is expected in 0..255, for example a=255, r=0, g=0, b=0 gives
				// opaque black.
				mBgColor = Color.argb(a, r, g, b);
			} else {
				is = getInputStream(c, fromAssets, path + "5");
				mMiddleBmp = BitmapFactory.decodeStream(is);
				is.close();
			}
			if (number == 4) {
				// Remaining corners and edges are mirrored from the stored ones
				mRightUpBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftUpBmp, false);
				mRightBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT, mLeftUpBmp, false);
				mLeftBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mLeftUpBmp, false);
				mBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mTopBmp, false);
				mRightBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftBmp, false);
			} else if (number == 9) {
				is = getInputStream(c, fromAssets, path + "3");
				mRightUpBmp = BitmapFactory.decodeStream(is);
				is.close();
				is = getInputStream(c, fromAssets, path + "7");
				mLeftBottomBmp = BitmapFactory.decodeStream(is);
				is.close();
				is = getInputStream(c, fromAssets, path + "9");
				mRightBottomBmp = BitmapFactory.decodeStream(is);
				is.close();
				is = getInputStream(c, fromAssets, path + "8");
				mBottomBmp = BitmapFactory.decodeStream(is);
				is.close();
				is = getInputStream(c, fromAssets, path + "6");
				mRightBmp = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null rather than throwing when the file cannot be opened, so the caller's next use
	 * of the stream fails inside its own try block.
	 */
	private InputStream getInputStream(Context c, boolean fromAssets, String path) {
		try {
			if (fromAssets) {
				return c.getAssets().open(path);
			} else {
				return new FileInputStream(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The isRecycled checks make repeated calls harmless. The fields are not cleared, so isValid
	 * still returns true afterwards even though the bitmaps can no longer be drawn.
	 */
	public void release() {
		if (mLeftUpBmp != null && !mLeftUpBmp.isRecycled()) {
			mLeftUpBmp.recycle();
		}
		if (mRightUpBmp != null && !mRightUpBmp.isRecycled()) {
			mRightUpBmp.recycle();
		}
		if (mRightBottomBmp != null && !mRightBottomBmp.isRecycled()) {
			mRightBottomBmp.recycle();
		}
		if (mLeftBottomBmp != null && !mLeftBottomBmp.isRecycled()) {
			mLeftBottomBmp.recycle();
		}
		if (mTopBmp != null && !mTopBmp.isRecycled()) {
			mTopBmp.recycle();
		}
		if (mLeftBmp != null && !mLeftBmp.isRecycled()) {
			mLeftBmp.recycle();
		}
		if (mMiddleBmp != null && !mMiddleBmp.isRecycled()) {
			mMiddleBmp.recycle();
		}
		if (mBottomBmp != null && !mBottomBmp.isRecycled()) {
			mBottomBmp.recycle();
		}
		if (mRightBmp != null && !mRightBmp.isRecycled()) {
			mRightBmp.recycle();
		}

	}

	/**
	 * Checks only the three pieces that both loaders read directly; the other pieces may still be
	 * null.
	 */
	public boolean isValid() {
		boolean ret = true;
		ret = ret && (mLeftUpBmp != null);
		ret = ret && (mTopBmp != null);
		ret = ret && (mLeftBmp != null);
		return ret;
	}

	/**
	 * Returns corners clockwise from the top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
	 * bottom-left. Any other index returns null.
	 */
	public Bitmap getBitmapByIndex(int i) {
		Bitmap ret = null;
		switch (i) {
		case 0:
			ret = mLeftUpBmp;
			break;
		case 1:
			ret = mRightUpBmp;
			break;
		case 2:
			ret = mRightBottomBmp;
			break;
		case 3:
			ret = mLeftBottomBmp;
			break;
		}
		return ret;
	}
}
