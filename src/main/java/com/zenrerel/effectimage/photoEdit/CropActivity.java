/*
 * Shows an image loaded through CacheManager in a ViewEditCut, lets the user choose a crop
 * rectangle, crops the bitmap and stores the result back through CacheManager. onCreate sets the
 * window flags and the layout, then initview binds every view and creates the wait dialog, and
 * only after that does initOrignalBitmap start the asynchronous load. The load ends in
 * onFileLoaded, which hands the bitmap to the view. The ratio buttons change the view's selection
 * mode. OK runs execCrop, which reads the view's bitmap and selection on the UI thread, crops in
 * the background, then saves and finishes with RESULT_OK.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zenrerel.effectimage.libs.tools.BitmapOperate;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.tools.ImageFile;
import com.zenrerel.effectimage.libs.widgets.ViewEditCut;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.taoren.R;

public class CropActivity extends Activity implements
		CacheManager.OnFileLoadedListener{
	
	/**
	 * Holds both the bitmap and the crop selection, and execCrop reads both back from this view
	 * rather than from mOriginalBitmap.
	 */
	private ViewEditCut ImageViewMain;
	private Button btn_orignal;
	private Button btn_free;
	private Button btn_1_1;
	private Button btn_4_3;
	private Button btn_3_4;
	private Button btn_16_9;
	private Button btn_9_16;
	
	private View btn_ok;
	private View btn_back;
	
	private Bitmap mOriginalBitmap;
	private AsyncTask loadTask;
	
	private WaitProgressDialog waitProgressDialog;
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override

	protected void onPause() {
		

		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// From API 19 the status and navigation bars become translucent; older versions fall back
		// to full screen.
		if(Build.VERSION.SDK_INT   >=   19){   
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_crop);
		// initview must run first because it creates waitProgressDialog, which initOrignalBitmap
		// shows straight away.
		initview();
		initOrignalBitmap();
	}
	
	public void initOrignalBitmap() {
		waitProgressDialog.show();
		// The activity is passed as the listener, so the load finishes in onFileLoaded, which also
		// closes the dialog opened here.
		CacheManager.getInstance().loadImageAsync(this, this);
	}

	public void initview() {
		waitProgressDialog = new WaitProgressDialog(this,R.string.progress_dialog_title);
		ImageViewMain = (ViewEditCut) findViewById(R.id.ImageViewMain);
		btn_orignal = (Button) findViewById(R.id.btn_orignal);
		btn_free = (Button) findViewById(R.id.btn_free);
		btn_1_1 = (Button) findViewById(R.id.btn_1_1);
		btn_4_3 = (Button) findViewById(R.id.btn_4_3);
		btn_3_4 = (Button) findViewById(R.id.btn_3_4);
		btn_16_9 = (Button) findViewById(R.id.btn_16_9);
		btn_9_16 = (Button) findViewById(R.id.btn_9_16);

		btn_back = (View) findViewById(R.id.btn_back);
		btn_ok = (View) findViewById(R.id.btn_ok);
		btn_orignal.setOnClickListener(clickListener);
		btn_free.setOnClickListener(clickListener);
		btn_1_1.setOnClickListener(clickListener);
		btn_4_3.setOnClickListener(clickListener);
		btn_3_4.setOnClickListener(clickListener);
		btn_16_9.setOnClickListener(clickListener);
		btn_9_16.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		btn_back.setOnClickListener(clickListener);
	}
	
	private void handleImage(final Uri selectedImage) {
		waitProgressDialog.show();
		loadTask=new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return ImageFile.loadImage(CropActivity.this,
						selectedImage, 600, 800);
			}
			@Override
			protected void onPostExecute(Object result) {
				waitProgressDialog.dismiss();
				if (result != null) {
					mOriginalBitmap = (Bitmap) result;
					ImageViewMain.setBitmap(mOriginalBitmap);
				}
			}
		};
		loadTask.execute();
	}
	
	/**
	 * Each ratio button first calls initBtn to put every ratio icon back to its normal drawable,
	 * then gives the clicked button its blur drawable, so at most one ratio icon shows as
	 * selected. It then passes the view a fixed mode code, or calls setFree for the free button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_orignal) {
				initBtn();
				btn_orignal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_original_blur), null, null);
				ImageViewMain.setRectSelcetBySize(0);
			} else if (id == R.id.btn_free) {
				initBtn();
				btn_free.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_free_blur), null, null);
				ImageViewMain.setFree();
			} else if (id == R.id.btn_1_1) {
				initBtn();
				btn_1_1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_1_1_blur), null, null);
				ImageViewMain.setRectSelcetBySize(1);
			} else if (id == R.id.btn_4_3) {
				initBtn();
				btn_4_3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_4_3_blur), null, null);
				ImageViewMain.setRectSelcetBySize(3);
			} else if (id == R.id.btn_3_4) {
				initBtn();
				btn_3_4.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_3_4_blur), null, null);
				ImageViewMain.setRectSelcetBySize(5);
			} else if (id == R.id.btn_16_9) {
				initBtn();
				btn_16_9.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_16_9_blur), null, null);
				ImageViewMain.setRectSelcetBySize(6);
			} else if (id == R.id.btn_9_16) {
				initBtn();
				btn_9_16.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.crop_9_16_blur), null, null);
				ImageViewMain.setRectSelcetBySize(7);
			} else if (id == R.id.btn_back) {
				// Back ends the screen as cancelled without saving anything.
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else if (id == R.id.btn_ok) {
				execCrop();
			}

		}
	};
	
	
	/**
	 * Restores the normal icon on all seven ratio buttons; OK and back are not touched.
	 */
	private void initBtn() {
		btn_orignal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_original), null, null);
		btn_free.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_free), null, null);
		btn_1_1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_1_1), null, null);
		btn_4_3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_4_3), null, null);
		btn_3_4.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_3_4), null, null);
		btn_16_9.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_16_9), null, null);
		btn_9_16.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.crop_9_16), null, null);
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	@Override
	public void onFileLoaded(int status, Bitmap bitmap) {
		waitProgressDialog.dismiss();
		// Only status 0 puts a bitmap into the view; any other status just closes the dialog.
		if(status==0){
			mOriginalBitmap=bitmap;
			ImageViewMain.setBitmap(mOriginalBitmap);
		}	
	}
	
	public void execCrop() {
		waitProgressDialog.show();
		new AsyncTask<Void, Void, Void>() {

			private float[] points;
			private Bitmap resBitmap;

			private Bitmap currbitmap;

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread, so the view's bitmap and selection are
				// captured here, before doInBackground runs off that thread.
				currbitmap = ImageViewMain.getOrignalBitmap();
				points = ImageViewMain.getPoints();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The points are treated as fractions of the bitmap size and scaled to pixels, for
				// example width 800, height 600 and points {0.25, 0.1, 0.75, 0.6} give corners
				// (200, 60) and (600, 360). The scaling writes into the array returned by
				// getPoints.
				if (points != null) {
					points[0] = points[0] * currbitmap.getWidth();
					points[1] = points[1] * currbitmap.getHeight();
					points[2] = points[2] * currbitmap.getWidth();
					points[3] = points[3] * currbitmap.getHeight();
					int p1_x = (int) points[0];
					int p1_y = (int) points[1];
					int p2_x = (int) points[2];
					int p2_y = (int) points[3];
					// After the int cast truncates, a selection with zero width or zero height is
					// skipped and resBitmap stays null.
					if (p2_x-p1_x!=0&&p2_y-p1_y!=0) {
						Point[] points = new Point[] { new Point(p1_x, p1_y),
								new Point(p2_x, p2_y) };
						resBitmap = BitmapOperate.cropBitmap(currbitmap, new Point(p1_x,
								p1_y), new Point(p2_x, p2_y));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				waitProgressDialog.dismiss();
				// If no crop was produced, the dialog closes but the activity stays open, so the
				// user can change the selection and press OK again.
				if (resBitmap != null) {
					// The cropped bitmap is stored before RESULT_OK is set and the activity
					// finishes.
					CacheManager.getInstance().saveSubModules(resBitmap);
					CropActivity.this.setResult(Activity.RESULT_OK);
					CropActivity.this.finish();
				}
			}

		}.execute();
	}
}
