package com.zenrerel.effectimage.libs.declarations;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Puts stickers over a picture shown in an ImageView and draws them into the picture on save.
 * The config array lists the stickers as drawables; a sticker's full-size art is read from
 * assetsDir + "<drawable name>.png" when the assets have it, otherwise the drawable is used.
 */
public class DeclarationWidget implements DeclarationControl.OnControlListener {
	private Context mContext;
	private int mScaleBtnId;
	private int mDelBtnId;
	private int mConfigArrayId;
	private String mAssetsDir;

	private Bitmap mSrc;
	private ImageView mImageView;
	private RelativeLayout mContainer;
	private Bitmap mScaleBtn;
	private Bitmap mDelBtn;
	private ArrayList<DeclarationControl> mControls = new ArrayList<DeclarationControl>();

	public DeclarationWidget(Context context, int scaleBtnDrawableId, int delBtnDrawableId, int configArrayId,
			String assetsDir) {
		mContext = context;
		mScaleBtnId = scaleBtnDrawableId;
		mDelBtnId = delBtnDrawableId;
		mConfigArrayId = configArrayId;
		mAssetsDir = assetsDir;
	}

	/**
	 * The picture (src) is shown in imageView, which lies inside container; stickers are added to
	 * the container. Stickers of an earlier picture are removed.
	 */
	public void init(Bitmap src, ImageView imageView, RelativeLayout container) {
		synchronized (this) {
			for (int i = 0; i < mControls.size(); i++) {
				ViewGroup parent = (ViewGroup) mControls.get(i).getParent();
				if (parent != null) {
					parent.removeView(mControls.get(i));
				}
			}
			mControls.clear();
			mSrc = src;
			mImageView = imageView;
			mContainer = container;
			if (mScaleBtn == null) {
				mScaleBtn = BitmapFactory.decodeResource(mContext.getResources(), mScaleBtnId);
				mDelBtn = BitmapFactory.decodeResource(mContext.getResources(), mDelBtnId);
			}
		}
	}

	/**
	 * Adds sticker number index of the config, a third of the picture's shown width wide, in the
	 * middle of the picture. Does nothing before init.
	 */
	public void onClick(int index) {
		if (mSrc == null || mContainer == null) {
			return;
		}
		Bitmap sticker = loadSticker(index);
		if (sticker == null) {
			return;
		}
		RectF shown = new RectF(0, 0, mSrc.getWidth(), mSrc.getHeight());
		getBitmapToContainer().mapRect(shown);
		DeclarationControl control = new DeclarationControl(mContext, sticker, mScaleBtn, mDelBtn, shown.centerX(),
				shown.centerY(), shown.width() / 3, this);
		synchronized (this) {
			for (int i = 0; i < mControls.size(); i++) {
				mControls.get(i).setSelectedControl(false);
			}
			mControls.add(control);
		}
		mContainer.addView(control, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A copy of the picture with every sticker drawn in at picture resolution; null before init.
	 */
	public Bitmap onSave() {
		synchronized (this) {
			if (mSrc == null || mSrc.isRecycled()) {
				return null;
			}
			Bitmap out = mSrc.copy(Bitmap.Config.ARGB_8888, true);
			Matrix toBitmap = new Matrix();
			getBitmapToContainer().invert(toBitmap);
			Canvas canvas = new Canvas(out);
			MyPaint paint = new MyPaint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			for (int i = 0; i < mControls.size(); i++) {
				Matrix m = new Matrix(mControls.get(i).getStickerMatrix());
				m.postConcat(toBitmap);
				canvas.drawBitmap(mControls.get(i).getSticker(), m, paint);
			}
			return out;
		}
	}

	@Override
	public void onSelected(DeclarationControl control) {
		synchronized (this) {
			for (int i = 0; i < mControls.size(); i++) {
				mControls.get(i).setSelectedControl(mControls.get(i) == control);
			}
		}
		control.bringToFront();
	}

	@Override
	public void onDelete(DeclarationControl control) {
		synchronized (this) {
			mControls.remove(control);
		}
		mContainer.removeView(control);
	}

	/** Picture pixels to container pixels: the ImageView's image matrix plus its place in the container. */
	private Matrix getBitmapToContainer() {
		Matrix m = new Matrix(mImageView.getImageMatrix());
		m.postTranslate(mImageView.getLeft() + mImageView.getPaddingLeft(),
				mImageView.getTop() + mImageView.getPaddingTop());
		return m;
	}

	private Bitmap loadSticker(int index) {
		Resources res = mContext.getResources();
		TypedArray config = res.obtainTypedArray(mConfigArrayId);
		int id = index >= 0 && index < config.length() ? config.getResourceId(index, 0) : 0;
		config.recycle();
		if (id == 0) {
			return null;
		}
		Bitmap bmp = null;
		try {
			InputStream is = mContext.getAssets().open(mAssetsDir + res.getResourceEntryName(id) + ".png");
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			// not shipped in the assets: the list drawable is the sticker
		}
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
		}
		return bmp;
	}
}
