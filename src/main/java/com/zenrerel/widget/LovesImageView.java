/*
 * An image tile made of a main picture plus choose and delete icons, all inflated from one layout.
 * Besides its views it holds a Uri, a MIME type and a string set by callers, which it only stores
 * and returns. Callers reach the icons through the getters and switch them on or off with the
 * visibility setters.
 */
package com.zenrerel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrerel.taoren.R;
import com.zenrerel.utils.DisplayUtil;

public class LovesImageView extends RelativeLayout {

	private ImageView image;
	private ImageView imgChoose;
	private ImageView imgDel;
	private String mimeType;
	private Uri uri;
	private String mdStr;

	public LovesImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LovesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor inflates the layout and binds the three child views; the constructors
	 * that take attributes just call super, leaving those fields null.
	 */
	@SuppressLint("NewApi")
	public LovesImageView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If inflation runs out of memory, the error is printed and passed on to the caller.
		try {
			inflater.inflate(R.layout.love_little_ad_item, this);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}
		image = (ImageView) findViewById(R.id.loves_img);
		imgChoose = (ImageView) findViewById(R.id.loves_img_choose);
		imgDel = (ImageView) findViewById(R.id.loves_img_del);
	}

	
	public ImageView getImage() {
		return image;
	}
	
	public ImageView getDelBtn()
	{
		return imgDel;
	}
	public ImageView getChooseBtn() {
		return imgChoose;
	}
	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getMdStr() {
		return mdStr;
	}

	public void setMdStr(String mdStr) {
		this.mdStr = mdStr;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setImageResource(int resId) {
		image.setImageResource(resId);
	}

	public void setImageResource(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	/**
	 * Arguments are in dp, height first, and both are converted to pixels through DisplayUtil. A
	 * width of -1 stays -1, which is LayoutParams.MATCH_PARENT, instead of being scaled, but a
	 * height of -1 is scaled like any other value. Example: setImageHW(80, -1) gives a height of
	 * 80 dp in pixels and a width that fills the parent.
	 */
	public void setImageHW(int height, int width) {
		RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) image.getLayoutParams();
		parm.height = DisplayUtil.dip2px(getContext(), height);
		parm.width = DisplayUtil.dip2px(getContext(), width);
		if(width == -1){
			parm.width = width;
		}
		image.setLayoutParams(parm);
	}
	
	/**
	 * GONE also removes the icon from layout instead of only hiding it, so the views around it can
	 * shift.
	 */
	public void setChooseVisiable(boolean b){
		if(b){
			imgChoose.setVisibility(View.VISIBLE);
		}else{
			imgChoose.setVisibility(View.GONE);
		}
	}
	
	public void setDelVisiable(boolean b){
		if(b){
			imgDel.setVisibility(View.VISIBLE);
		}else{
			imgDel.setVisibility(View.GONE);
		}
	}
}
