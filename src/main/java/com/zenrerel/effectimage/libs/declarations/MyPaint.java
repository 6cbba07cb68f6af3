package com.zenrerel.effectimage.libs.declarations;

import android.graphics.Paint;

/**
 * The paint used to draw frame pieces and stickers.
 */
public class MyPaint extends Paint {

	public MyPaint() {
		super();
	}
}
