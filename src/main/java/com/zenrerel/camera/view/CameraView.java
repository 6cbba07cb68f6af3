/*
 * There is no camera preview here: this view opens no android.hardware.Camera and shows nothing.
 * It keeps the flash mode, the chosen lens and the zoom as state, and a picture request reports
 * that no picture was taken.
 */
package com.zenrerel.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class CameraView extends SurfaceView implements CameraOperation {

	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	private Camera mCamera;
	private FlashMode mFlashMode = FlashMode.OFF;
	private boolean mIsFrontCamera = false;
	private int mZoom = 0;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CameraView(Context context) {
		super(context);
	}

	public Camera getmCamera() {
		return mCamera;
	}

	public void setmCamera(Camera camera) {
		mCamera = camera;
	}

	/**
	 * 没有相机，拍不到照片：jpeg 回调不会执行，listener 收到空图片、空路径。
	 */
	@Override
	public void takePicture(Camera.PictureCallback jpeg,
			final CameraContainer.TakePictureListener takePictureListener) {
		if (takePictureListener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				takePictureListener.onTakePictureEnd(null, null);
				takePictureListener.onAnimtionEnd(null, false);
			}
		});
	}

	/** 没有相机，不能录像 */
	@Override
	public boolean startRecord() {
		return false;
	}

	@Override
	public Bitmap stopRecord() {
		return null;
	}

	/** 前后摄像头切换（只记录当前是哪一个） */
	@Override
	public void switchCamera() {
		mIsFrontCamera = !mIsFrontCamera;
	}

	@Override
	public FlashMode getFlashMode() {
		return mFlashMode;
	}

	@Override
	public void setFlashMode(FlashMode flashMode) {
		mFlashMode = flashMode;
	}

	@Override
	public void setZoom(int zoom) {
		mZoom = Math.max(0, Math.min(zoom, getMaxZoom()));
	}

	@Override
	public int getZoom() {
		return mZoom;
	}

	/** 没有相机，不能变焦 */
	@Override
	public int getMaxZoom() {
		return 0;
	}
}
