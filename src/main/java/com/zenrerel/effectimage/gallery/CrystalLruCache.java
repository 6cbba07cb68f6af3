/*
 * Bitmap cache keyed by string. Because sizeOf is not overridden, maxSize counts entries.
 */
package com.zenrerel.effectimage.gallery;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class CrystalLruCache extends LruCache<String, Bitmap> {
    public CrystalLruCache(int maxSize) {
        super(maxSize);
    }
}
