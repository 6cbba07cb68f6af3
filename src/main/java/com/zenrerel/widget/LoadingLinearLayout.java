/*
 * A linear layout whose three constructors all inflate a loading view and add it as a fixed 100 dp
 * square child. It also acts as a touch listener that swallows events.
 */
package com.zenrerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrerel.taoren.R;
import com.zenrerel.utils.Utils;

public class LoadingLinearLayout extends LinearLayout implements View.OnTouchListener
{
	private Context mContext;
	
	public LoadingLinearLayout(Context context)
	{
		super(context);
		this.mContext = context;
		init();
	}
	
	public LoadingLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	
	protected void init()
	{
		// The view is inflated with a null parent, so the XML root's layout params are dropped and
		// the square params set below take their place.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading_linearlayout, null);
		int widthOrHeight = Utils.dipToPx(mContext,100.0f);
		LayoutParams params = new LayoutParams(widthOrHeight,widthOrHeight);
		ll.setLayoutParams(params);
		addView(ll);
	}
	
	
    /**
     * Returning true marks every event sent to this listener as consumed, so the attached view's
     * own touch handling never runs.
     */
    @Override
    public boolean onTouch(View v,MotionEvent event)
    {
    	//do nothing
        return true;
    }
	
	
}
