/*
 * Lets the user place sticker images, picked from a horizontal list, over an image loaded through
 * CacheManager, and then saves the composed picture. onCreate builds the views and the wait
 * dialog, then creates the DeclarationWidget, and then starts the image load. The loaded bitmap
 * goes through mainHandler, which shows it and initialises the widget on it. Saving calls the
 * widget's onSave on a worker thread, hands the result to CacheManager, and posts back to
 * mainHandler to close the dialog and finish with RESULT_OK.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrerel.effectimage.libs.bean.WordEditObject;
import com.zenrerel.effectimage.libs.declarations.DeclarationControl;
import com.zenrerel.effectimage.libs.declarations.DeclarationWidget;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.tools.ImageFile;
import com.zenrerel.effectimage.libs.widgets.HorizontalListView;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.effectimage.photoEdit.adpters.WordEditAdapter;
import com.zenrerel.taoren.R;

import java.util.ArrayList;

public class DeclarationActivity extends Activity implements View.OnClickListener,
		CacheManager.OnFileLoadedListener {
	
	/**
	 * Index of the list item that currently has the highlighted border; it is -1 until the first
	 * pick.
	 */
	private int curr = -1;// 当前选中项的位置
	private final int EDIT_TEXT = 2000;

	private Button btn_ok;
	private Button btn_back;

	private ImageView mImageView;
	private RelativeLayout mImageContainer;
	private Bitmap mOriginalBitmap;
	private AsyncTask loadTask;
	private HorizontalListView effect_listview;
	private ArrayList<WordEditObject> mlist;
	private WordEditAdapter mAdapter;
	/**
	 * Created in initBubblesBtns. The list click listener and saveSubImage both call it, and
	 * refreshBubbleViews initialises it on the loaded bitmap.
	 */
	DeclarationWidget tbw;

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
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_declaration);
		// The order matters: initView creates the wait dialog that initOrignalBitmap shows, and
		// initBubblesBtns creates tbw before a loaded image can reach refreshBubbleViews.
		initView();
		initBubblesBtns();
		initOrignalBitmap();
	}

	public void initOrignalBitmap() {
		waitProgressDialog.show();
		CacheManager.getInstance().loadImageAsync(this, this);
	}

	public void initView() {
		waitProgressDialog = new WaitProgressDialog(this,
				R.string.progress_dialog_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.image);
		mImageContainer = (RelativeLayout) findViewById(R.id.screenLayout);
		effect_listview = (HorizontalListView) findViewById(R.id.effect_listview);
		mlist = getWordIcons();
		mAdapter = new WordEditAdapter(this, mlist);
		effect_listview.setAdapter(mAdapter);
		effect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// tbw.onClick runs on every tap, even on the item that is already highlighted, but
				// the highlight only moves when a different item is tapped. For example, with curr
				// 2, tapping 5 gives item 5 the border, resets item 2 and sets curr to 5.
				tbw.onClick(pos);
				if (mlist.get(pos).getBgid() != R.drawable.image_border) {
					mlist.get(pos).setBgid(R.drawable.image_border);
					if (curr != -1) {
						mlist.get(curr).setBgid(R.drawable.image_border_normal);
					}
					mAdapter.notifyDataSetChanged();
					curr = pos;
				}

			}
		});
	}

	private void initBubblesBtns() {
		// This is a static field, so the value set here holds for all code in the process that
		// reads it.
		DeclarationControl.isNeedText = false;
		tbw = new DeclarationWidget(this, R.drawable.btn_dialog_scale_normal,
				R.drawable.btn_dialog_del_normal, R.array.declare_img_config,
				"declarations/declaration_img/");

	}

	private void refreshBubbleViews() {

		// refreshBubbleViews does nothing until a bitmap has been loaded.
		if (mOriginalBitmap != null) {
			tbw.init(mOriginalBitmap, mImageView, mImageContainer);
		}
	}

	private void handleImage(final Uri selectedImage) {
		waitProgressDialog.show();
		loadTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return ImageFile.loadImage(DeclarationActivity.this,
						selectedImage, 600, 800);
			}

			@Override
			protected void onPostExecute(Object result) {
				waitProgressDialog.dismiss();
				if (result != null) {
					mOriginalBitmap = (Bitmap) result;
					mainHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
				}
			}
		};
		loadTask.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			saveSubImage();
		} else if (id == R.id.btn_back) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final int MSG_UPDATE_IMAGE = 1000;
	private final int MSG_SAVE_OVER = 1002;
	/**
	 * The handler is created during field initialisation on the thread that builds the activity,
	 * so its messages run there. Both the load callback and the save thread send their UI work
	 * through it.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				mImageView.setImageBitmap(mOriginalBitmap);
				refreshBubbleViews();
				break;
			case MSG_SAVE_OVER:
				waitProgressDialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};

	public void saveSubImage() {
		waitProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// onSave runs on this worker thread, and the dialog is closed and the activity
				// finished only after the save, through MSG_SAVE_OVER.
				CacheManager.getInstance().saveSubModules(tbw.onSave());
				mainHandler.sendEmptyMessage(MSG_SAVE_OVER);
			}
		}).start();
	}

	// 气泡图片
	public ArrayList<WordEditObject> getWordIcons() {
		int image[] = new int[] { R.drawable.tuzi, R.drawable.tuer,
				R.drawable.yuan, R.drawable.maim, R.drawable.gog,
				R.drawable.gou, R.drawable.lh, R.drawable.mao,
				R.drawable.maotouyin, R.drawable.shizi, R.drawable.haibao,
				R.drawable.hou, R.drawable.zhu, R.drawable.xionge,
				R.drawable.hema, R.drawable.shayu, R.drawable.menmenda,
				R.drawable.chihuo, R.drawable.bucai, R.drawable.doub,
				R.drawable.duang, R.drawable.genbt, R.drawable.haixiu,
				R.drawable.ixy, R.drawable.ixiny, R.drawable.jin,
				R.drawable.smile, R.drawable.wow, R.drawable.yanj };

		// Builds one WordEditObject per drawable in array order, so list positions follow the
		// array; no background id is set here.
		ArrayList<WordEditObject> list = new ArrayList<WordEditObject>();
		for (int i = 0; i < image.length; i++) {
			WordEditObject obj = new WordEditObject();
			obj.setDrawableid(image[i]);
			list.add(obj);
		}
		return list;
	}

	@Override
	public void onFileLoaded(int status, Bitmap bitmap) {
		waitProgressDialog.dismiss();
		// Only status 0 sends the bitmap on to be shown and passed to the widget; any other status
		// just closes the dialog.
		if (status == 0) {
			mOriginalBitmap = bitmap;
			mainHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
		}
	}

}
