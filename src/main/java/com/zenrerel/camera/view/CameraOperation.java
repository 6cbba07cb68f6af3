/*
 * Declares the camera controls a camera view offers: still capture with a JPEG callback and a
 * capture listener, starting and stopping recording, switching cameras, flash mode and zoom. Zoom
 * is an int whose range is read through getMaxZoom.
 */
package com.zenrerel.camera.view;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraOperation {
    //相机拍照
    public void takePicture(Camera.PictureCallback jpeg, CameraContainer.TakePictureListener takePictureListener);
    //摄像
    public boolean startRecord();
    public Bitmap stopRecord();
    //切换前后摄像头
    public void switchCamera();
    //手电筒模式
    public CameraView.FlashMode getFlashMode();
    public void setFlashMode(CameraView.FlashMode flashMode);
    //相机变倍
    public void setZoom(int zoom);
    public int getZoom();
    public int getMaxZoom(); //获取可变焦范围
}
