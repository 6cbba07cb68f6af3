/*
 * Runs a full-screen photo capture screen and hands the result on to the rest of the posting flow.
 * Pressing the shutter disables it and calls CameraContainer.takePicture with this activity as
 * listener. The container then calls back onTakePictureEnd, which stores picturePath, and
 * onAnimtionEnd, which swaps the live preview layout for a full-screen thumbnail. From there the
 * user either goes back to the preview or confirms with savePicture, which adds the photo to the
 * App selection lists and opens BeautyMainActivity. The record button leads to
 * FFmpegRecorderActivity, and the return and back paths clear the shared App selection state.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.camera.view.CameraContainer;
import com.zenrerel.camera.view.CameraView;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;

public class CameraActivity extends Activity implements View.OnClickListener, CameraContainer.TakePictureListener {

	public final String TAG = "CameraActivity";
	private RelativeLayout mHeaderBar;
	private CameraContainer mContainer;
	private RelativeLayout pictureRL, previewRL;
	private ImageView mThumbView, mCameraShutterButton,
			mSwitchCameraView, mFlashView, mSwitchModeButton;
	private ImageView  btnReturn, btnGallery;
	private Intent intent;
	private TextView camera_no, camera_yes;

	/**
	 * Filled by onTakePictureEnd and read only by savePicture, so confirming a photo relies on
	 * that callback having already run.
	 */
	private String picturePath;
	/**
	 * Both start as empty strings, so the gallery and recorder intents still carry these extras
	 * when the launching intent has no "loveId" or "actId".
	 */
	private String loveid = "", actid = "";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from both activity registries it joined in onCreate.
		CacheActivity.finishSingleActivity(this);
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		// Android requires window features to be requested before setContentView, so these two
		// steps must stay ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);

		if (getIntent().hasExtra("loveId")) {
			loveid = getIntent().getStringExtra("loveId");
		}

		if (getIntent().hasExtra("actId")) {
			actid = getIntent().getStringExtra("actId");
		}

		// Joining CacheActivity.activityList lets the return and back paths close this screen
		// along with the others through CacheActivity.finishActivity.
		CacheActivity.addActivity(this);
		mHeaderBar = (RelativeLayout) findViewById(R.id.top_bg);

		mContainer = (CameraContainer) findViewById(R.id.camera_container);
		pictureRL = (RelativeLayout) findViewById(R.id.picture_layout);
		previewRL = (RelativeLayout) findViewById(R.id.previewlayout);
		mThumbView = (ImageView) findViewById(R.id.btn_thumbnail);
		mCameraShutterButton = (ImageView) findViewById(R.id.captrue_img);
		mSwitchCameraView = (ImageView) findViewById(R.id.img_switch_camera);
		mFlashView = (ImageView) findViewById(R.id.flash_btn);
		mSwitchModeButton = (ImageView) findViewById(R.id.btn_record);
		btnReturn = (ImageView) findViewById(R.id.btn_return);
		btnGallery = (ImageView) findViewById(R.id.btn_gallery);
		camera_no = (TextView) findViewById(R.id.camera_no);
		camera_yes = (TextView) findViewById(R.id.camera_yes);

		mCameraShutterButton.setOnClickListener(this);
		mFlashView.setOnClickListener(this);
		mSwitchModeButton.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		camera_no.setOnClickListener(this);
		camera_yes.setOnClickListener(this);
		// The root path and flash mode are set on the container before any capture. OFF is the
		// starting point of the flash cycle in onClick.
		mSaveRoot = "image";
		mContainer.setRootPath(mSaveRoot);
		mContainer.setFlashMode(CameraView.FlashMode.OFF);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// Leaving the capture flow drops the pending topic post and empties the App-wide image
			// lists and select marker, so the next visit starts with nothing selected.
			App.getInstance().setTopicPostBean(null);
			CacheActivity.finishActivity();
			App.getInstance().getSelectedImageList().clear();
			App.getInstance().getReleaseImages().clear();
			App.getInstance().setSelectMd("");
			System.gc();
			this.finish();
			break;
		case R.id.img_switch_camera:
			mContainer.switchCamera();
			break;
		case R.id.flash_btn:
			// Each tap moves the flash one step along ON → OFF → AUTO → TORCH → ON and shows the
			// matching icon. Starting from OFF, three taps give AUTO, TORCH and then ON.
			if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
				mContainer.setFlashMode(CameraView.FlashMode.OFF);
				mFlashView.setImageResource(R.drawable.btn_flash_off);
			} else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
				mContainer.setFlashMode(CameraView.FlashMode.AUTO);
				mFlashView.setImageResource(R.drawable.btn_flash_auto);
			} else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
				mContainer.setFlashMode(CameraView.FlashMode.TORCH);
				mFlashView.setImageResource(R.drawable.btn_flash_torch);
			} else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
				mContainer.setFlashMode(CameraView.FlashMode.ON);
				mFlashView.setImageResource(R.drawable.btn_flash_on);
			}
			break;
		case R.id.btn_gallery:
			// When a GallerySelectActivity is already in the registry, this only finishes the
			// camera and leaves the loop. Execution still falls through and starts a new gallery
			// screen below.
			for (int i = 0; i < CacheActivity.activityList.size(); i++) {
				if (CacheActivity.activityList.get(i).getClass()
						.equals(GallerySelectActivity.class)) {
					Utils.Log("isequal:" + CacheActivity.activityList.get(i).getClass()
							.equals(GallerySelectActivity.class));
					finish();
					break;
				}
			}

			intent = new Intent(CameraActivity.this,
					GallerySelectActivity.class);
			// "fromcamera" and "gtype" tell the gallery how it was opened, and the two ids are
			// passed along unchanged.
			intent.putExtra("fromcamera", true);
			intent.putExtra("gtype", "tpost");
			intent.putExtra("loveid", loveid);
			intent.putExtra("actid", actid);
			startActivity(intent);
			finish();
			break;
		case R.id.captrue_img:
			// The shutter stays disabled until onTakePictureEnd turns it back on, which blocks a
			// second capture while one is still running.
			mCameraShutterButton.setClickable(false);
			mContainer.takePicture(this);
			break;
		case R.id.btn_record:
			// Images and video can't be posted together. When photos are already selected, the
			// user must confirm in the dialog before the selection is cleared. Confirming also
			// deletes the releaseTemp cache folder, ignoring any failure, and then calls goRecord.
			if (App.getInstance().getSelectedImageList().size() > 0) {
				LovesDialog.Builder buidler = new LovesDialog.Builder(this);
				buidler.setMessage(
						"视频和图片不能同时发布，您是否删除所有已选照片，并发布视频?");
				buidler.setTitle("提示");
				buidler.setPositiveButton("确定删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								App.getInstance().getSelectedImageList()
										.clear();
								App.getInstance().getReleaseImages().clear();
								App.getInstance().setSelectMd("");
								try {
									FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT+"releaseTemp/");
								} catch (Exception e) {

								}
								goRecord();
							}
						});
				buidler.setNegativeButton("留在此页",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				buidler.create().show();
			} else {
				goRecord();
			}
			break;
		case R.id.camera_no:
			// Discards the shown photo and returns to the live preview. picturePath keeps its
			// value until the next capture overwrites it.
			pictureRL.setVisibility(View.GONE);
			previewRL.setVisibility(View.VISIBLE);
			mThumbView.invalidate();
			break;

		case R.id.camera_yes:
			savePicture();
			break;
		default:
			break;
		}
	}

	private String mSaveRoot;

	/**
	 * Frees the camera before the recorder opens it. The preview callback is cleared first so no
	 * frame arrives after release, and the camera reference is set to null so later null checks
	 * see that no camera is held.
	 */
	private void goRecord() {
		intent = new Intent(CameraActivity.this,
				FFmpegRecorderActivity.class);
		intent.putExtra("loveId", loveid);
		intent.putExtra("actId", actid);
		if (mContainer.getmCameraView().getmCamera() != null) {
			mContainer.getmCameraView().getmCamera().setPreviewCallback(null);
			mContainer.getmCameraView().getmCamera().stopPreview();
			mContainer.getmCameraView().getmCamera().release();
			mContainer.getmCameraView().setmCamera(null);
		}
		startActivity(intent);
		System.gc();
		finish();
	}

	/**
	 * The file name is the part of picturePath after the last '/' and fills both name fields:
	 * "/x/image/a.jpg" gives "a.jpg". The MD5 of the path is the last constructor argument. The
	 * same Image object goes into both App lists. Any exception ends the method quietly, and
	 * nothing after the failing step runs.
	 */
	private void savePicture() {
		try {
			Utils.Log("camerasave uri:"
					+ Uri.parse("file:///" + picturePath).toString());
			Image imageTemp = new Image(
					0,
					picturePath.substring(picturePath.lastIndexOf("/") + 1),
					picturePath.substring(picturePath.lastIndexOf("/") + 1),
					"image/jpeg",
					picturePath,
					Uri.parse("file:///" + picturePath),
					MD5.md5(picturePath));
			imageTemp.setSelected(true);
			App.getInstance().getSelectedImageList().add(imageTemp);
			App.getInstance().getReleaseImages().add(imageTemp);
			// Resets the layouts to the preview after 2000 ms, while the activity may already be
			// finishing below.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pictureRL.setVisibility(View.GONE);
					previewRL.setVisibility(View.VISIBLE);
					mThumbView.invalidate();
				}
			}, 2000);
			// If a gallery screen is registered, the camera finishes here, and it finishes again
			// after BeautyMainActivity is started.
			for (int i = 0; i < CacheActivity.activityList.size(); i++) {
				if (CacheActivity.activityList.get(i).getClass()
						.equals(GallerySelectActivity.class)) {
					finish();
					break;
				}
			}
			Intent intent = new Intent(CameraActivity.this,
					BeautyMainActivity.class);
			intent.putExtra("loveid", loveid);
			startActivity(intent);
			finish();

		} catch (Exception e) {

		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm, String path) {
		// Turning the shutter back on here completes the lock set in onClick. The bitmap argument
		// is not used.
		mCameraShutterButton.setClickable(true);
		picturePath = path;
	}

	@Override
	public void onAnimtionEnd(Bitmap mThumbnail, boolean isVideo) {
		// A null thumbnail leaves the preview showing. Otherwise the bitmap is center-cropped to
		// screen size and shown in the picture layout. isVideo is ignored.
		if (mThumbnail != null) {
			Bitmap bm = ThumbnailUtils.extractThumbnail(mThumbnail,
					ScreenUtil.getScreenWidth(this),
					ScreenUtil.getScreenHeight(this));
			mThumbView.setImageBitmap(bm);
			pictureRL.setVisibility(View.VISIBLE);
			previewRL.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back does the same cleanup as the return button and returns true, so the key is
		// consumed. Other keys go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			App.getInstance().setTopicPostBean(null);
			CacheActivity.finishActivity();
			App.getInstance().getSelectedImageList().clear();
			App.getInstance().getReleaseImages().clear();
			App.getInstance().setSelectMd("");
			System.gc();
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	@Override
	public void finish() {
		super.finish();
	}

}
