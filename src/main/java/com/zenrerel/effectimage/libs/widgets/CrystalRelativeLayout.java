/*
 * A RelativeLayout that records the sizes carried by its latest measure specs and exposes them
 * through getMyWidth and getMyHeight.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CrystalRelativeLayout extends RelativeLayout {
    
    private int width;
    private int height;
    
    public CrystalRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CrystalRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRelativeLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are the spec sizes passed in, not the final measured size, and they stay 0 until
        // the first onMeasure call.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        this.width = width;
        this.height = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public int getMyWidth()
    {
    	return width;
    	
    }
    public int getMyHeight()
    {
    	return height;
    	
    }

}
