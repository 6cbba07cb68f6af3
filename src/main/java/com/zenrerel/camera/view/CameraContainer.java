/*
 * There is no camera preview here: the container holds a CameraView that opens no camera, so
 * taking a picture reports no picture (null bitmap, null path) to the TakePictureListener.
 */
package com.zenrerel.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CameraContainer extends FrameLayout {

	private CameraView mCameraView;
	/** 照片保存目录名；没有相机时不会保存照片 */
	private String mRootPath;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	public CameraView getmCameraView() {
		return mCameraView;
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	public void switchCamera() {
		mCameraView.switchCamera();
	}

	/**
	 * 拍照；没有相机数据可存，所以不传 jpeg 回调，结果直接交给 listener。
	 */
	public void takePicture(TakePictureListener listener) {
		mCameraView.takePicture(null, listener);
	}

	public interface TakePictureListener {
		/** 拍照结束：bm 为照片，path 为保存路径（没有照片时都为 null） */
		public void onTakePictureEnd(Bitmap bm, String path);

		/** 拍照动画结束：bm 为缩略图 */
		public void onAnimtionEnd(Bitmap bm, boolean isVideo);
	}
}
