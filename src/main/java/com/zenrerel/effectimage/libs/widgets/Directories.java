/*
 * Builds fixed file paths under the external storage root for app data, temp, cache, settings and
 * camera images, and creates those folders in init. It also prepares the camera capture intent.
 * setCameraIntent and getCameraUri point at the same temp file, so a photo written through the
 * intent is read back from getCameraUri.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Directories {

  public static final String CAMERA_IMAGE_PREFIX = "IMG_";
  
  public static final String CAMERA_IMAGE_TEMP_NAME = "PhotoWonderCamera.jpg"; 

  /**
   * Computed once when the class loads, from the storage directory reported at that moment.
   */
  private static final String sROOT = Environment.getExternalStorageDirectory()
    + "/imagefilter/"; 

  private static final String CAMERA_IMAGE_DIR = 
	  Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
  public static final String IMAGE_DIR_FACE_STAR =
      Directories.sROOT + ".temp/facestar.jpg";

  private static Uri latestCollageUri = null;

  public static String getRootPath(){
    return sROOT;
  }
  
  public static String getCameraImagePath() {
    return CAMERA_IMAGE_DIR;
  }

  public static String getTempPath(){
    return sROOT + ".temp/";
  }
  
  public static String getMaterialTempPath() {
    return sROOT + ".temp/" + "material/";
  }
  
  public static String getCacheDir() {
      return getTempPath() + "/cache/";
  }
  
  public static String getCachedFilePath(String orignal) {
      // The name comes from String.hashCode, so different inputs can share one cache file, and a
      // negative hash gives a name starting with '-'.
      String filename = orignal.hashCode() + ".jpg";
      return getCacheDir() + filename;
  }

  public static String getPhotoWonderSettingDir(){
    return sROOT + "settings/";
  }

  public static void init(Context context){
    new File(getRootPath()).mkdirs();
    new File(getPhotoWonderSettingDir()).mkdirs();
    new File(getTempPath()).mkdirs();
    new File(getCameraImagePath()).mkdirs();
    new File(getMaterialTempPath()).mkdirs();
    new File(getCacheDir()).mkdirs();
  }

  public static String getCameraImageFileName() {
    Date d = new Date(System.currentTimeMillis());
    // Only the day is in the name, so every call on the same day returns the same name.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    String date_name = sdf.format(d);
    return CAMERA_IMAGE_PREFIX + date_name;

  }

  public static void setCameraIntent(Intent intent) {
    try {
      File file = new File(getTempPath());
      file.mkdirs();

      File file1 = new File(getTempPath(), CAMERA_IMAGE_TEMP_NAME);
      if (!file1.exists())
        file1.createNewFile();
      // If creating the file throws, the stack trace is printed and the intent is left without
      // EXTRA_OUTPUT.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
    } catch (IOException e) {
      e.printStackTrace();
    }
    
  }
  
  public static Uri getCameraUri(Intent intent) {
     File file = new File(getTempPath(), CAMERA_IMAGE_TEMP_NAME);
     return Uri.fromFile(file);
  }
  
  public static Uri getCollageCameraUri(Intent intent) {
    return latestCollageUri;
  }
}
