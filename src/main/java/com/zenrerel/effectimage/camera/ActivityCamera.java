/*
 * Runs a full-screen portrait camera screen that takes a still photo or records a short clip from
 * the same preview surface. CameraLoader owns the open Camera and the MediaRecorder, and the
 * surface callback, lifecycle methods and button handlers all route through it. The shared flags
 * isVideo, isRecording, isSaving and isNeedFocus decide which branch each callback takes. A photo
 * is decoded into pictureBmp, shown for confirmation, then written as JPEG and handed to the
 * editing activity. Video is recorded as one temporary MP4 per long press, and when the tick
 * counter reaches its limit the segments are joined with mp4parser on a worker thread and the
 * activity closes.
 */
package com.zenrerel.effectimage.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.libs.tools.AbstractTimer;
import com.zenrerel.effectimage.libs.tools.FileUtils;
import com.zenrerel.effectimage.libs.tools.MediaUtils;
import com.zenrerel.effectimage.libs.tools.SingleSecondTimer;
import com.zenrerel.effectimage.libs.widgets.TouchImageView;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so that the camera is opened only once the preview surface
 * exists. The preview-frame and recorder-info methods are empty.
 */
@SuppressWarnings("deprecation")
public class ActivityCamera extends Activity implements View.OnClickListener,SurfaceHolder.Callback, Camera.PreviewCallback,MediaRecorder.OnInfoListener{
	
	public static final int MEDIA_TYPE_IMAGE = 1;  
    public static final int MEDIA_TYPE_VIDEO = 2;  
    
    private SurfaceView surfaceView;
    private SurfaceHolder mHolder;  
    /**
     * These containers change with the mode: switchToCamera and switchToVideo swap the two bottom
     * bars, picture_layout shows the captured photo, and focus_layout receives tap-to-focus
     * touches.
     */
    private RelativeLayout bottom_control_camera,bottom_control_video,previewlayout,picture_layout,focus_layout;
	private View  btn_return,img_switch_camera,captrue_img,btn_gallery,btn_close_picture,camera_no,camera_yes,btn_record
	                    ,btn_switch_to_camera ,video_img,btn_video_select;    
	private TextView flash_btn;
	
	private CameraHelper mCameraHelper;  
	/**
	 * Holds the preview size chosen by the last photo-mode setUpCamera; video mode leaves it at
	 * its old value.
	 */
	private android.hardware.Camera.Size mpreviewsize;
	private TouchImageView camera_preview_img; 
	/**
	 * Last touch point in focus_layout coordinates, used to centre the focus indicator.
	 */
	private int focusX,focusY;
    private ProgressDialog progressDialog;
    private ScaleAnimation scaleAnimation;
    private ImageView focusIndicator;
	
    // 拍照相关
    private Bitmap pictureBmp; 
    
	/**
	 * Set once the surface has been created, so that onResume does not reopen the camera before
	 * there is a surface to preview on.
	 */
	private boolean isStarted=false;
	
    private String TAG=ActivityCamera.class.getSimpleName();  
    /**
     * Position in the flash cycle: at 0 the next tap sets "on", at 1 it sets "auto", at 2 it sets
     * "off" and wraps back to 0.
     */
    private int flashlightflag=0;
	
	/**
	 * Single owner of the Camera and MediaRecorder instances; every open, release and mode switch
	 * goes through it.
	 */
	private CameraLoader mCamera;
	
	private MediaRecorder mMediaRecorder;   
	/**
	 * isRecording is true between a successful MediaRecorder.start and the matching stop. isSaving
	 * is set by toSaveVideo and cleared only when switchToVideo starts a new session, and while it
	 * is set videoClick and timer ticks do nothing.
	 */
	private boolean isRecording=false;
	private boolean isSaving=false;
	
	/**
	 * Number of timer ticks that ends a session, and also the progress bar maximum; the tenth tick
	 * triggers toSaveVideo.
	 */
	public static final  int VIDEO_TIME_LENGTH=10; 
	public static  int TIME_INTERVAL=200; 
	/**
	 * Paths of the temporary segments in the current video session, in recording order;
	 * toSaveVideo joins them in this order.
	 */
	public ArrayList<String> mVideoPathList=new ArrayList<String>();
	/**
	 * mVideoParentPath is the temp folder set by prepareVideoPath, and mVideoCurrFilePath is the
	 * segment being written.
	 */
	public String mVideoParentPath,mVideoCurrFilePath;
	private ProgressBar  time_progressbar;
	  private AbstractTimer mPlayPosTimer;
	  /**
	   * Tick count summed across all segments of a session; it is not reset between long presses,
	   * only by switchToVideo.
	   */
	  private int mCurrTimeProgress=0; 
	/**
	 * Message codes for videoHandler: the tick code given to the timer in setHandler, and the two
	 * results posted by the merge thread.
	 */
	final private int MSG_REFRESH_VIDEO_TIME_POS=1000;
	final private int MSG_SAVE_VIDEO_SUCCESS=1001;
	final private int MSG_SAVE_VIDEO_FAIL=1002;
	private int TIME_SPEED=10/TIME_INTERVAL;
	
	private static final int SCALING_UP_TIME = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera);
		// The helper and loader are created before initView because the listeners installed there
		// call into mCamera. The camera itself is opened later, from surfaceCreated.
		initcamera();
		// Sets up focusIndicator and scaleAnimation, which the tap-to-focus listener and
		// autoFocusCallback both use.
		initFocusAnim();
		initView();
	}

	public void initcamera(){
       mCameraHelper = new CameraHelper(this);  
	   mCamera=new CameraLoader();
	}
	
	public void initView(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("Saving...");
		// The timer reports to videoHandler with MSG_REFRESH_VIDEO_TIME_POS; videoClick starts and
		// stops it, and onPause also stops it.
		mPlayPosTimer = new SingleSecondTimer(this);
        mPlayPosTimer.setHandler(videoHandler, MSG_REFRESH_VIDEO_TIME_POS);
	    time_progressbar=(ProgressBar)findViewById(R.id.time_progressbar);
	    time_progressbar.setMax(VIDEO_TIME_LENGTH);
	    time_progressbar.setProgress(0);
		bottom_control_camera=(RelativeLayout)findViewById(R.id.bottom_control_camera);
		bottom_control_video=(RelativeLayout)findViewById(R.id.bottom_control_video);
		previewlayout=(RelativeLayout)findViewById(R.id.previewlayout);
		picture_layout=(RelativeLayout)findViewById(R.id.picture_layout);
		focus_layout=(RelativeLayout)findViewById(R.id.focus_layout);
		surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
		mHolder = surfaceView.getHolder();  
        mHolder.addCallback(this);  
        // Push buffers are the surface type that older camera APIs require for a preview; newer
        // platforms ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
	    btn_return=findViewById(R.id.btn_return);
	    img_switch_camera=findViewById(R.id.img_switch_camera);
	    flash_btn=(TextView)findViewById(R.id.flash_btn);
	    captrue_img=findViewById(R.id.captrue_img);
	    btn_gallery=findViewById(R.id.btn_gallery);
	    btn_close_picture=findViewById(R.id.btn_close_picture);
	    camera_no=findViewById(R.id.camera_no);
	    camera_yes=findViewById(R.id.camera_yes);
	    camera_preview_img=(TouchImageView)findViewById(R.id.camera_preview_img);
	    btn_record=findViewById(R.id.btn_record);
	    btn_switch_to_camera=findViewById(R.id.btn_switch_to_camera);
	    video_img=findViewById(R.id.video_img);
	    btn_video_select=findViewById(R.id.btn_video_select);
	    btn_return.setOnClickListener(this);
	    img_switch_camera.setOnClickListener(this);
	    flash_btn.setOnClickListener(this);
	    captrue_img.setOnClickListener(this);
	    btn_gallery.setOnClickListener(this);
	    btn_video_select.setOnClickListener(this);
	    btn_close_picture.setOnClickListener(this);
	    camera_no.setOnClickListener(this);
	    camera_yes.setOnClickListener(this);
	    btn_record.setOnClickListener(this);
	    btn_switch_to_camera.setOnClickListener(this);
	    video_img.setOnClickListener(this);
	    // Press-and-hold recording: the long-click handler starts a segment and sets isLongPress,
	    // and the matching ACTION_UP stops it through the same toggle. Returning false leaves the
	    // event free for the long-click detection.
	    video_img.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            switch (event.getAction()) {  
	            case MotionEvent.ACTION_UP:  
	            	// Only a release that follows a long click toggles recording, so a short tap
	            	// on video_img never starts or stops a segment here.
	            	if(isLongPress){
	        	    	mCamera.videoClick();
	        	    	isLongPress=false;
	                } 
	                break;  
	            default:  
	                break;  
	            }  
	            return false;  
	        }  
	    });  
	    video_img.setOnLongClickListener(new View.OnLongClickListener() {  
	        @Override  
	        public boolean onLongClick(View arg0) {  
	        	// Set before videoClick so that the release event knows a segment was started;
	        	// returning true consumes the long click.
	        	isLongPress=true;
	        	mCamera.videoClick();
                return true;  
	        }  
	    });  
	    // Tap to focus handles only ACTION_DOWN while no focus pass is pending; every other event
	    // returns false.
	    focus_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean tr=false;
				if(arg1.getAction() == MotionEvent.ACTION_DOWN&&!isNeedFocus){
					isNeedFocus=true;
					focusX = (int) arg1.getX();
					focusY = (int) arg1.getY();
					// Places the indicator as a 200x200 box centred on the touch; for example, a
					// tap at (300,500) gives bounds 200,400 to 400,600.
					focusIndicator.layout(focusX-100, focusY-100, focusX+100, focusY+100);
					focusIndicator.setBackgroundResource(R.drawable.camera_focus_nornal);
					// Autofocus errors are swallowed, including the exception thrown when no
					// camera is open at that moment.
					try {
						mCamera.mCameraInstance.autoFocus(autoFocusCallback);
					} catch (Exception e) {
					}
					tr=true;
				}
				return tr;
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any recording and frees the recorder and the camera while the screen is not in
		// front.
		mCamera.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first surfaceCreated there is no surface to preview on, so this path reopens
		// the camera only after the surface has existed once; until then surfaceCreated opens it.
		if(isStarted){
			mCamera.onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the captured photo.
		if(pictureBmp!=null&&!pictureBmp.isRecycled()){
	    	pictureBmp.recycle();
	    	pictureBmp=null;
	    }
	}
	
	@Override  
	public void onClick(View v) {  
	  switch(v.getId()){
	  case R.id.btn_return:
		finish();
		break;
	  case R.id.img_switch_camera:
		mCamera.switchCamera();
		break;
	  case R.id.flash_btn:
		 // Each tap moves one step through on, auto and off, then repeats, keeping the button
		 // label in step with the mode sent to the camera.
		 if(flashlightflag==0){//打开
			 mCamera.setFlashLight("on");
			 flash_btn.setText("on");
			 flashlightflag=1;
		 }else if(flashlightflag==1){//自动
			 mCamera.setFlashLight("auto");
			 flash_btn.setText("auto");
			 flashlightflag=2;
		 }else if(flashlightflag==2){//关闭
			 mCamera.setFlashLight("off");
			 flash_btn.setText("off");
			 flashlightflag=0;
		 }
	    break;
	 case R.id.captrue_img:
		 takePicture();
	    break;
	 case R.id.btn_gallery:
		 Intent intent=new Intent(this,GallerySelectActivity.class);
		 // onActivityResult matches request code 1000 to open the chosen image in the editor.
		 startActivityForResult(intent, 1000);
	    break;
	 // Closing the preview and rejecting the photo both return to the live preview.
	 case R.id.btn_close_picture://关闭
		 retakePitcure();
	   break;
	 case R.id.camera_no:
		 retakePitcure();
	   break;
	 case R.id.camera_yes:
		 savePicture();
	   break;
	 case R.id.btn_record:
		 // Enters video mode: swaps the control bars and prepares the temp folder, without
		 // reopening the camera.
		 mCamera.switchToVideo();
	   break;
	 case R.id.btn_switch_to_camera:
		 mCamera.switchToCamera();
		 break;
	 case R.id.btn_video_select:
		 Intent sintent=new Intent(this,VideoSelectActivity.class);
		 startActivity(sintent);
	    break;
	  }
	}
    
	 @Override  
	 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {  
	 }  
	  
	 /**
	  * Opens the camera as soon as the surface exists. CameraLoader.onResume releases any earlier
	  * instance first, so a repeated call does not leave two instances open.
	  */
	 @Override  
	 public void surfaceCreated(SurfaceHolder holder) {  
		 isStarted=true;
		 mCamera.onResume();
	 }  
	   
	 @Override  
	 public void surfaceDestroyed(SurfaceHolder holder) {  
	 }  
	    
    private  boolean checkCameraHardware(Context context) {  
        return context.getPackageManager().hasSystemFeature(  
                PackageManager.FEATURE_CAMERA);  
    }
    
	private boolean isTaking=false;
	/**
	 * Sets the JPEG rotation to match the portrait display: camera id 0 gets 90 degrees and any
	 * other id gets 270. It then focuses and captures from the focus callback. The call does
	 * nothing while isTaking is set, and isTaking is set only when a picture arrives.
	 */
	public void takePicture() {	  
		if(!isTaking){
			Camera.Parameters params = mCamera.mCameraInstance.getParameters();
			if(mCamera.getCameraID()==0){
				params.setRotation(90);
			}else{
				params.setRotation(270);
			}
			mCamera.mCameraInstance.setParameters(params);		
			mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {  
				@Override
				public void onAutoFocus(boolean success, android.hardware.Camera camera) {  
					Camera.Parameters params = camera.getParameters();  
					params.setPictureFormat(ImageFormat.JPEG);  
					camera.setParameters(params);  
					try {
						// The raw and shutter callbacks are null, so only the JPEG callback
						// mPicture receives data. Capture errors are swallowed and the preview
						// keeps running.
						camera.takePicture(null, null, mPicture);
					} catch (Exception e) {
					} 
				}  
			});  
		}
		
	}
	
	/**
	 * Runs when the JPEG arrives: it replaces any previous bitmap, freezes the preview, and has
	 * cameraHandler show the photo.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {  
	        @Override  
	        public void onPictureTaken(byte[] data, Camera camera) {  
	        try {	
			        // Marks a photo as pending so that takePicture ignores taps until
			        // retakePitcure clears the flag.
			        isTaking=true;
			        if(pictureBmp!=null&&!pictureBmp.isRecycled()){
				    	pictureBmp.recycle();
				    	pictureBmp=null;
				    }

			        pictureBmp=BitmapFactory.decodeByteArray(data, 0, data.length);
					
					// The preview stays stopped until retakePitcure restarts it.
					camera.stopPreview();
					cameraHandler.sendEmptyMessage(2);
			  } catch (Exception e) {  
					e.printStackTrace();  
			   }
		    }  
	  };  

	/**
	 * Clears the pending-photo flag and restarts the preview that onPictureTaken stopped. The old
	 * bitmap is kept until the next capture or onDestroy frees it.
	 */
	public void retakePitcure(){
		isTaking=false;
		picture_layout.setVisibility(View.GONE);
		mCamera.mCameraInstance.startPreview();
	}
	
    /**
     * Writes the confirmed photo at JPEG quality 100 to a path from FileUtils, creating the parent
     * folder if needed, and registers the file with the media scanner. It then opens the editor on
     * a file URI and closes this screen. Any failure is only logged, and the screen stays open.
     */
    public void savePicture(){
    	try {  
		 	String path= FileUtils.generateToSaveFileName(null);  
		  	File file = new File(path);  
		  	 if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
		    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));    
		    try {
		        pictureBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);   
		        bos.flush();  
		    } finally {
		        // Closing in finally releases the file handle even when compress or flush throws.
		        bos.close();  
		    }
		    MediaUtils.ScanFile(getApplicationContext(), path, null);
		    FileUtils.scanDirAsync(this);
		    Intent intent=new Intent(this,BeautyMainActivity.class);
		    intent.setData(Uri.parse("file:///"+path));
		    startActivity(intent);
		    finish();
		} catch (Exception error) {  
			Utils.Log(false, TAG, "save e:"+error.getMessage());
        }  
   }
	
	 /**
	  * Resizes the preview SurfaceView to previewWidth x previewHeight by posting the new layout
	  * params to cameraHandler as message 1, which applies them on its looper.
	  */
	 public void changePreviewLayoutSize(int previewWidth,int previewHeight,float margin){
		 	Rect rect=new Rect();
			previewlayout.getDrawingRect(rect);
			previewlayout.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			int fullwidth=previewlayout.getMeasuredWidth();
			int fullheight=(int)(fullwidth*(margin));
			ViewGroup.LayoutParams lparams=surfaceView.getLayoutParams();
			lparams.width=previewWidth;
			lparams.height=previewHeight;
			
			Message msg=new Message();
			msg.what=1;
			msg.obj=lparams;
			cameraHandler.sendMessage(msg);
	 }
	 
	 /**
	  * Bound to the looper of the thread that created the activity. Message 1 applies surface
	  * layout params, and message 2 shows pictureBmp in the confirmation layout.
	  */
	 private Handler cameraHandler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 switch(msg.what){
			 	case 1:
			 		ViewGroup.LayoutParams lparam=(ViewGroup.LayoutParams)msg.obj;
					surfaceView.setLayoutParams(lparam);
			 		break;
			 	case 2:
					camera_preview_img.setImageBitmap(pictureBmp);
				    picture_layout.setVisibility(View.VISIBLE);
					break;
			 }
		}
	 };
	 
	 /**
	  * Wraps the one Camera instance and the MediaRecorder. Each caller that opens a camera calls
	  * releaseCamera first, so at most one instance is held.
	  */
	 private class CameraLoader {  
	        /**
	         * Index into the device's cameras as opened by CameraHelper. It starts at 0 and is
	         * kept across mode switches and across pause and resume.
	         */
	        private int mCurrentCameraId = 0;  
	        private Camera mCameraInstance;  
	  
	        public int getCameraID() {
	        	return mCurrentCameraId;
	        }
	        
	        /**
	         * Reopens the current camera from scratch; releasing first keeps repeated calls from
	         * surfaceCreated and onResume from holding two instances.
	         */
	        public void onResume() {  
	            releaseCamera();  
	            setUpCamera(mCurrentCameraId); 
	        }  
	  
	        /**
	         * When recording, stops the timer and the recorder before releasing, and a failed stop
	         * is logged and ignored. The recorder must be released before the camera because
	         * releaseMediaRecorder relocks mCameraInstance.
	         */
	        public void onPause() {  
	        	if(isRecording){
	        		mPlayPosTimer.stopTimer();
	        		try{
	        			mMediaRecorder.stop();
	        		}catch(Exception e){
	        			Utils.Log(false, TAG, "stop e:"+e.getMessage());
	        		}
	        		isRecording=false;
	        		isLongPress=false;
	        	}
	        	releaseMediaRecorder();
	            releaseCamera();  
	        }  
	          
	        public void switchCamera() {  
	            releaseCamera();  
	            // Cycles through the cameras: with 2 cameras, 0 becomes 1 and 1 becomes 0.
	            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();  
	            setUpCamera(mCurrentCameraId);  
	        }  
	        
	        public void setZoom(int zoomlevel){
	        	Camera.Parameters parameters = mCameraInstance.getParameters();
	        	parameters.setZoom(zoomlevel);  
	        	mCameraInstance.setParameters(parameters);  
	        }
	        
	        /**
	         * Opens camera id, binds the preview surface, and sets this activity as the frame
	         * callback. In photo mode it also picks the picture and preview sizes and resizes the
	         * SurfaceView to match. Then it sets a focus mode, shows the flash control only for a
	         * camera that is not front-facing, rotates the preview to portrait, starts it, and
	         * runs a first autofocus with isNeedFocus set.
	         */
	        @SuppressLint("NewApi")
			private void setUpCamera(int id) {  
	            mCameraInstance = getCameraInstance(id);  
	            try {  
	                mCameraInstance.setPreviewDisplay(mHolder);  
	                mCameraInstance.setPreviewCallback(ActivityCamera.this);  
	            } catch (IOException e) {
	            }  
	            Camera.Parameters parameters = mCameraInstance.getParameters();  
	            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	            Display display = windowManager.getDefaultDisplay();
	            DisplayMetrics displaysMetrics=new DisplayMetrics();
	            display.getMetrics(displaysMetrics);
	            // Video mode leaves the camera's sizes as they are.
	            if(!isVideo){//设置大小
	            	Camera.Size picturesize=findBestPictureSize(mCameraInstance,parameters);
		            Camera.Size previewSize = findBestPreviewSize(mCameraInstance,parameters);
		            mpreviewsize=previewSize;
		            if(previewSize!=null)
		            parameters.setPreviewSize(previewSize.width, previewSize.height);
		            else{
		            	Utils.Log(false, "cameratest", "no previewsize");
		            }
		            if(picturesize!=null)
		                parameters.setPictureSize(picturesize.width,picturesize.height);
		            else{
		            	Utils.Log(false, "cameratest", "no picturesize");
		            }
		            if(previewSize!=null){
		            int supportPreviewWidth=previewSize.width;
		            int supportPreviewHeight=previewSize.height;
		            int srcWidth=getScreenWH().widthPixels;
		            int srcHeight=getScreenWH().heightPixels;
		            // Camera sizes are landscape, so the portrait view uses the shorter screen
		            // side as its width and scales the height by the preview's width over its
		            // height. A 1080x1920 screen with a 1280x960 preview gives width 1080 and
		            // height 1080*1280/960 = 1440.
		            int width=Math.min(srcWidth,srcHeight);
		            int height=width*supportPreviewWidth/supportPreviewHeight;
		            changePreviewLayoutSize(width, height, 0f);
		            }
	            }
	            // Prefers single-shot auto focus, which the tap-to-focus autoFocus calls drive. It
	            // falls back to continuous picture focus and otherwise keeps the camera default.
	            if(parameters.getSupportedFocusModes().contains(
	        			Camera.Parameters.FOCUS_MODE_AUTO)){
	        		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	            }else if(parameters.getSupportedFocusModes().contains(
	            		Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	               parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);  
	            }
	            mCameraInstance.setParameters(parameters);  
	            mCameraHelper.getCameraDisplayOrientation(ActivityCamera.this, mCurrentCameraId);
	            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();  
	            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);  
	            // Front-facing cameras hide the flash button; any other facing shows it.
	            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : false; 
	            if(flipHorizontal)
	            	flash_btn.setVisibility(View.INVISIBLE);
	            else{
		            flash_btn.setVisibility(View.VISIBLE);
	            }
	            // Uses a fixed 90-degree rotation for portrait, the same for every camera id.
	            mCameraInstance.setDisplayOrientation(90);
	            mCameraInstance.startPreview();  
	            // Setting isNeedFocus lets autoFocusCallback show the indicator for this first
	            // pass and blocks tap-to-focus until the pass finishes.
	            isNeedFocus=true;
	            mCameraInstance.autoFocus(autoFocusCallback);
	            isPrevewing=true;
	        }  
	        
	       @SuppressLint("NewApi")
		   private void setFlashLight(String flashmode){
	        	if(mCameraInstance!=null){
			        try{
			        	Camera.Parameters parameters = mCameraInstance.getParameters();
			        	parameters.set("flash-mode", flashmode);
			        	mCameraInstance.setParameters(parameters);  
			        }catch(Exception e){
			        	 Toast.makeText(ActivityCamera.this, "flash mode error 2", Toast.LENGTH_SHORT) .show();
			        }
	        	}
	        }
	        
	        private Camera getCameraInstance(int id){  
	        	 Camera c = null;  
	        	 try {  
	        	     c = mCameraHelper.openCamera(id);  
	        	 }catch (Exception e){  
	        	     // Camera is not available (in use or does not exist)  
	        		 e.printStackTrace();
	        	 }  
	        	 return c; // returns null if camera is unavailable  
	        }  
	      
	        /**
	         * Detaches the preview callback before release so that no frame is delivered for a
	         * released camera.
	         */
	        private void releaseCamera(){  
	            if (mCameraInstance != null){  
	            	mCameraInstance.setPreviewCallback(null);
	            	mCameraInstance.release();        // release the camera for other applications  
	                mCameraInstance = null;  
	            }  
	        }  
	        
	        /**
	         * Returns to photo mode: shows the camera controls, drops any recorder, and reopens
	         * the camera with photo sizes.
	         */
	        public void switchToCamera(){
	        		isVideo=false;
	        		bottom_control_video.setVisibility(View.GONE);
		        	bottom_control_camera.setVisibility(View.VISIBLE);
		        	time_progressbar.setVisibility(View.GONE);
	        		releaseMediaRecorder();
	        		releaseCamera(); 
	        		setUpCamera(mCurrentCameraId);
	        }
	        
	        /**
	         * Starts a new video session: clears isSaving so recording can start, resets the tick
	         * counter and the bar, and empties the temp folder.
	         */
	        public void switchToVideo(){
	        	isVideo=true;
	        	isSaving=false;
	        	bottom_control_camera.setVisibility(View.GONE);
	        	bottom_control_video.setVisibility(View.VISIBLE);
	        	time_progressbar.setVisibility(View.VISIBLE);
	        	mCurrTimeProgress=0;
	        	time_progressbar.setProgress(0);
	        	prepareVideoPath();
	        }
	        
	        /**
	         * Clears the segment list and builds the temp folder Loves/videotmp under external
	         * storage, either creating it or deleting each file left in it.
	         */
	        public void prepareVideoPath(){
	        	mVideoPathList.clear();
	        	StringBuffer sBuffer=new StringBuffer();
				String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
				sBuffer.append(prefix + "/" + "Loves" + "/");
				sBuffer.append("videotmp/");
	            File vfile=new File(sBuffer.toString());
	            if(!vfile.exists()){
	            	vfile.mkdirs();
	            }else{
	            	File[] files=vfile.listFiles();
		            for(int i=0;i<files.length;i++){
		            	File f=files[i];
		            	File f2=new File(f.getAbsolutePath()+"_"+System.currentTimeMillis());
		            	f.renameTo(f2);  
		            	f2.delete();
		            }
	            }
	            mVideoParentPath=vfile.getAbsolutePath();
	        }
	        
	        /**
	         * Names a segment after the current time in milliseconds, as mVideoParentPath + "/" +
	         * millis + ".mp4". The path is added to mVideoPathList before recording starts, so the
	         * merge sees it even if that recording later fails.
	         */
	        public String generateNewTmpVideoFile(){
	        	mVideoCurrFilePath=mVideoParentPath+"/"+System.currentTimeMillis()+".mp4";
	        	Utils.Log(false, "mp4jarser", "mVideoCurrFilePath>>"+mVideoCurrFilePath);
	        	mVideoPathList.add(mVideoCurrFilePath);
	        	return mVideoCurrFilePath;
	        }
	        
	        /**
	         * Toggles recording and is ignored while a merge is saving. To stop, it halts the
	         * timer and recorder, releases the recorder, and reopens the camera for preview. To
	         * start, it frees the preview camera so prepareVideoRecorder can open a fresh one,
	         * then starts the recorder and the timer; a failed start only releases the recorder.
	         */
	        public void videoClick(){
	        	if(!isSaving){
	        			if (isRecording) {  
			            	mPlayPosTimer.stopTimer();
			                // stop recording and release camera  
			            	try{
			            		mMediaRecorder.stop();  // stop the recording  
			            	}catch(Exception e){
			            		Utils.Log(false, TAG, "stop e:"+e.getMessage());
			            	}
			            	releaseMediaRecorder(); // release the MediaRecorder object  
			            	mCameraInstance.lock();         // take camera access back from MediaRecorder  
	
			                isRecording = false;  
			                releaseCamera();
			                setUpCamera(mCurrentCameraId); 
			            } else {
			            	releaseCamera();
	 					    if (prepareVideoRecorder(mCurrentCameraId)) {  
			                    // Camera is available and unlocked, MediaRecorder is prepared,  
			                    // now you can start recording 
			                    try{
								   mMediaRecorder.start(); 	
			                    }catch(Exception e){
			                    	Utils.Log(false, TAG, "start e:"+e.getMessage());
			                    	releaseMediaRecorder();
			                    	return;
			                    }
			                    isRecording = true;  
			                    mPlayPosTimer.startTimer();
			                } else {  
			                    // prepare didn't work, release the camera  
			                    releaseMediaRecorder();  
			                }  
			            }  
	        	}
	        }
	        
	        
	        /**
	         * Cycles to the next camera and prepares a recorder on it without starting to record.
	         */
	        public  void switchVideo() {  
	            releaseCamera();  
	            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();  
	            prepareVideoRecorder(mCurrentCameraId);
	        }  
	  
	        /**
	         * Reset followed by release frees the native recorder. Relocking returns camera
	         * control to this app and needs mCameraInstance to be open, which is why callers
	         * release the recorder before the camera.
	         */
	        private void releaseMediaRecorder(){  
	            if (mMediaRecorder != null) {  
	            	mMediaRecorder.reset();   // clear recorder configuration  
	            	mMediaRecorder.release(); // release the recorder object  
	            	mMediaRecorder = null;  
	            	mCameraInstance.lock();           // lock camera for later use  
	            }  
	        }  
	          
	        @SuppressLint("NewApi")
			private boolean prepareVideoRecorder(int id){  
	        	mCameraInstance = getCameraInstance(id);  
	        	mCameraInstance.setDisplayOrientation(90);
	            
	            mMediaRecorder = new MediaRecorder();  
	          
	            // Step 1: Unlock and set camera to MediaRecorder  
	            mCameraInstance.unlock(); 
	            
	            mMediaRecorder.setCamera(mCameraInstance);  
	          
	            // Step 2: Set sources  
	            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
	            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);  
	            // Tags the file so that players rotate it 90 degrees to portrait, matching the
	            // preview.
	            mMediaRecorder.setOrientationHint(90);
	            
	            // Step 3: Set a CamcorderProfile  
	            CamcorderProfile  cProfile= null;
	            // QUALITY_HIGH takes the highest-quality profile the device defines, which sets
	            // the container, codecs, bit rates and frame size.
	            cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
	            
	            mMediaRecorder.setProfile(cProfile);  
	          
	            // Step 4: Set output file  
	            mMediaRecorder.setOutputFile(generateNewTmpVideoFile());  
	            
	            // Step 5: Set the preview output  
	            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());  
	          
	            // Step 6: Prepare configured MediaRecorder  
	            try {  
	                mMediaRecorder.prepare();  
	            } catch (IllegalStateException e) {  
	                Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());  
	                releaseMediaRecorder();  
	                return false;  
	            } catch (IOException e) {  
	                Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());  
	                releaseMediaRecorder();  
	                return false;  
	            }  
	            return true;  
	        }  
	    }
	 
	 /**
	  * Receives timer ticks and merge results on the main looper. Each tick adds one to
	  * mCurrTimeProgress; ticks 1 to 9 just advance the bar, and tick 10 fills it and starts
	  * toSaveVideo.
	  */
	 private Handler videoHandler = new Handler() {  
	        @Override
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case MSG_REFRESH_VIDEO_TIME_POS:
	            	// Once saving has begun, pending ticks are dropped so that the merge starts
	            	// only once.
	            	if(isSaving){
	            		videoHandler.removeMessages(MSG_REFRESH_VIDEO_TIME_POS);
	                	 return;
	                }
            	    mCurrTimeProgress=mCurrTimeProgress+1;
            	    if(mCurrTimeProgress>=VIDEO_TIME_LENGTH){
            	    	time_progressbar.setProgress(VIDEO_TIME_LENGTH);
	            	    toSaveVideo();
	            	    return;
	            	}
	            	time_progressbar.setProgress(mCurrTimeProgress);
	            	break;
	            case MSG_SAVE_VIDEO_FAIL:
	            	Toast.makeText(ActivityCamera.this, "视频保存失败", Toast.LENGTH_SHORT).show();
	            	// then closes as after a save
	            case MSG_SAVE_VIDEO_SUCCESS:
	                // Both results close the screen, dismissing the dialog that toSaveVideo showed
	                // first.
	                if(progressDialog.isShowing()){
	                	progressDialog.dismiss();
	                }
	                finish();
	            	break;
	            }
	        }  
	    };  
	    
	    @Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		   // Handles only the result of the gallery request 1000; a cancelled pick does nothing.
		   if(resultCode==Activity.RESULT_OK){
			   switch (requestCode) {
			   case 1000:
				   Intent intent=new Intent(this,BeautyMainActivity.class);
				   intent.setData(data.getData());
				   startActivity(intent);
				   break;
			   }
		   }
		}

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}    

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
		}
		
		/**
		 * True between switchToVideo and switchToCamera; it skips size selection in setUpCamera
		 * and suppresses the focus indicator.
		 */
		private boolean isVideo=false;
		
		/**
		 * Set when a long click starts a segment; cleared by the release that stops it, or by
		 * onPause.
		 */
		private boolean isLongPress=false;
		
		/**
		 * Reads the supported picture sizes from the raw "picture-size-values" parameter, or from
		 * the singular key, as a comma list of WxH entries. Entries without an 'x' or with
		 * non-numeric parts are skipped. Only 4:3 sizes are taken, tested as width*3 == height*4;
		 * for example, 2048x1536 gives 6144 == 6144. If neither key exists the screen size is
		 * returned, and if no entry qualifies the result is null and the picture size is left
		 * unchanged.
		 */
		private android.hardware.Camera.Size findBestPictureSize(Camera camera,Camera.Parameters parameters) {
			int bestX = 0;
			int bestY = 0;
			int diff = Integer.MIN_VALUE;
			String previewSizeValueString = parameters.get("picture-size-values");
			if (previewSizeValueString == null) {
				previewSizeValueString = parameters.get("picture-size-value");
			}
			if (previewSizeValueString != null) {
				String[] picturesizearray = previewSizeValueString.split(",");
				for (String prewsizeString : picturesizearray) {
					prewsizeString = prewsizeString.trim();
					int dimPosition = prewsizeString.indexOf('x');
					if (dimPosition == -1) {
						Utils.LogE(false, TAG, "Bad pictureSizeString:" + prewsizeString);
						continue;
					}
					int newX = 0;
					int newY = 0;
					try {
						newX = Integer.parseInt(prewsizeString.substring(0, dimPosition));
						newY = Integer.parseInt(prewsizeString.substring(dimPosition + 1));
					} catch (NumberFormatException nfe) {
						Utils.LogE(false, TAG, "Bad pictureSizeString:" + prewsizeString);
						continue;
					}

					Point screenResolution=new Point(getScreenWH().widthPixels,getScreenWH().heightPixels);
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					if (newDiff == diff) {
						bestX = newX;
						bestY = newY;
						break;
					}else if (newDiff > diff) {
					    if(newX*3==newY*4){
							bestX = newX;
							bestY = newY;
							diff = newDiff;
					    }
					}
				}
			} else {
				return camera.new Size(getScreenWH().widthPixels,getScreenWH().heightPixels);
			}
			if (bestX > 0 && bestY > 0) {
				return camera.new Size(bestX, bestY);
			}
			return null;
		}
		
		/**
		 * Parses "preview-size-values" the same way and keeps the 4:3 size with the smallest sum
		 * of width and height distances from the screen. On a 1080x1920 screen, 1280x960 scores
		 * 200+960 = 1160 and 640x480 scores 440+1440 = 1880, so 1280x960 wins. On an equal score
		 * the later entry replaces the best and the scan stops. Returns null when no 4:3 size is
		 * listed.
		 */
		private android.hardware.Camera.Size findBestPreviewSize(Camera camera,Camera.Parameters parameters) {
			int bestX = 0;
			int bestY = 0;
			int diff = Integer.MAX_VALUE;
			
			String previewSizeValueString = parameters.get("preview-size-values");
			if (previewSizeValueString == null) {
				previewSizeValueString = parameters.get("preview-size-value");
			}
			if (previewSizeValueString != null) {
				String[] previewsizearray = previewSizeValueString.split(",");
				for (String prewsizeString : previewsizearray) {
					prewsizeString = prewsizeString.trim();
					int dimPosition = prewsizeString.indexOf('x');
					if (dimPosition == -1) {
						Utils.LogE(false, TAG, "Bad prewsizeString:" + prewsizeString);
						continue;
					}
					int newX = 0;
					int newY = 0;
					try {
						newX = Integer.parseInt(prewsizeString.substring(0, dimPosition));
						newY = Integer.parseInt(prewsizeString.substring(dimPosition + 1));
					} catch (NumberFormatException nfe) {
						Utils.LogE(false, TAG, "Bad prewsizeString:" + prewsizeString);
						continue;
					}
					
					Point screenResolution=new Point(getScreenWH().widthPixels,getScreenWH().heightPixels);
					
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					if (newDiff == diff) {
						bestX = newX;
						bestY = newY;
						break;
					} else if (newDiff < diff) {
					    if(newX*3==newY*4){
							bestX = newX;
							bestY = newY;
							diff = newDiff;
					    }
					}
				}
			} else {
				return camera.new Size(getScreenWH().widthPixels,getScreenWH().heightPixels);
			}
			if (bestX > 0 && bestY > 0) {
				return camera.new Size(bestX, bestY);
			}
			return null;
		}
		
		/**
		 * Screen size in pixels from the app resources, which reflects the current orientation.
		 */
		protected DisplayMetrics getScreenWH(){
	        DisplayMetrics displayMetrics= new DisplayMetrics();
	        displayMetrics=getResources().getDisplayMetrics();
			return displayMetrics;
		}
		
		private Object autoObject=new Object();
	    
		
		private Handler autofocusHandler=new Handler();
	    
	    
		private boolean isPrevewing=false;
		/**
		 * True while a focus pass should show the indicator. It is set by a tap and by
		 * setUpCamera, cleared by the focus callback and at the end of the animation, and while
		 * true it blocks new taps.
		 */
		private boolean isNeedFocus=false;
		/**
		 * On a successful pass outside video mode, plays the shrink animation on the indicator.
		 * The flag is cleared whatever the result so that the next tap is accepted, then one more
		 * focus pass is started with no callback, and its errors are ignored.
		 */
		private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean arg0, Camera arg1) {
				if(arg0&&isNeedFocus&&!isVideo){
	                focusIndicator.setVisibility(View.VISIBLE);
	                focusIndicator.startAnimation(scaleAnimation);
				}
				isNeedFocus=false;
				try {
	            	mCamera.mCameraInstance.autoFocus(null);
				} catch (Exception e) {
				}
			}
		};
		
		private static final long AUTO_FOCUS_INTERVAL_MS = 3000L;
		
		/**
		 * The indicator shrinks from full size to half about its centre over one second. When the
		 * animation ends, it switches to the success drawable, hides, and opens the tap gate
		 * again; the next tap restores the normal drawable.
		 */
		public void initFocusAnim(){
	        focusIndicator = (ImageView) findViewById(R.id.focusIndicator);
	        focusIndicator.setBackgroundResource(R.drawable.camera_focus_nornal);
	        scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        scaleAnimation.setDuration(1000);
	        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					focusIndicator.setBackgroundResource(R.drawable.camera_focus_success);
					focusIndicator.setVisibility(View.INVISIBLE);
					isNeedFocus=false;
				}
			});
		}
		
		 /**
		  * Synchronized, and sets isSaving first so that timer ticks and videoClick stop acting.
		  * It stops the recorder, logging any error, and shows the progress dialog. A worker
		  * thread then turns each segment that parses into a Movie, joins all "soun" tracks into
		  * one audio track and all "vide" tracks into one video track, and writes the result to
		  * Loves/<millis>.mp4 under external storage. The outcome is posted to videoHandler, which
		  * closes the screen.
		  */
		 public synchronized void toSaveVideo(){
		 	  // 停止录像并释放资源  
			  isSaving=true;
			  
	    	  try{
	    		  mMediaRecorder.stop();  // stop the recording  
	    	      mMediaRecorder.reset();
	    	  }catch(Exception e){
	    		  Utils.Log(false, "mp4jarser", "audioTracks 000 e:"+e.getMessage());
	    	  }
	    	  progressDialog.show();
	    	  new Thread(new Runnable() {
				@Override
				public void run() {
					try {
					    ArrayList<Movie> movielist=new ArrayList<Movie>();  
				        List<Track> videoTracks = new LinkedList<Track>();  
				        List<Track> audioTracks = new LinkedList<Track>(); 
				        for(int i=0;i<mVideoPathList.size();i++){
				        	Movie movie=null;
	
				        	try{
				        		// A segment that cannot be parsed is skipped rather than failing
				        		// the whole merge.
				        		movie = MovieCreator.build(mVideoPathList.get(i));
				        	}catch(Exception e){
				        		continue;
				        	}
				            movielist.add(movie);
				        }
				        for (Movie m : movielist) {  
				            for (Track t : m.getTracks()) {  
				                // "soun" and "vide" are the ISO media handler types for audio and
				                // video; tracks of any other type are dropped.
				                if (t.getHandler().equals("soun")){              												
				                    audioTracks.add(t);  
				                }  
				                if (t.getHandler().equals("vide")) { 				  				
				                    videoTracks.add(t);  
				                }  
				            }  
				        } 
				        Movie result = new Movie();  
				  
				        if (audioTracks.size() > 0) {					          
				            // AppendTrack joins the segments' samples end to end in list order, so
				            // segments A and B play as A then B.
				            result.addTrack(new AppendTrack(audioTracks  
				                    .toArray(new Track[audioTracks.size()])));  
				        }  
				  
				        if (videoTracks.size() > 0) {  
				        	result.addTrack(new AppendTrack(videoTracks  
				                    .toArray(new Track[videoTracks.size()]))); 
				        }  
				  
				        // Builds the MP4 container for the merged movie. writeContainer writes it
				        // through the file channel, and finally closes the channel even if writing
				        // throws.
				        Container out = new DefaultMp4Builder().build(result);  
				  
				        StringBuffer sBuffer=new StringBuffer();
						String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
						sBuffer.append(prefix + "/" + "Loves" + "/");
				  
				        String p=sBuffer.toString()+System.currentTimeMillis()+".mp4";
				        Utils.Log(false, "mp4jarser", "p="+p);
				      
				        FileChannel fc = new RandomAccessFile(p, "rw")  
		                .getChannel();  
				        try {
				            out.writeContainer(fc);  
				        } finally {
				  
				            fc.close();  
				        }
					} catch (Exception localException) {  
				        // Any failure while parsing, building or writing posts
				        // MSG_SAVE_VIDEO_FAIL, and the success message is skipped.
				        Utils.Log(false, "mp4jarser", localException.getMessage());  
				        videoHandler.sendEmptyMessage(MSG_SAVE_VIDEO_FAIL);
				        return;
				    }  
					Message msg=new Message();
					msg.what=MSG_SAVE_VIDEO_SUCCESS;
					videoHandler.sendMessage(msg);
				}
			}).start();
		 }
}
