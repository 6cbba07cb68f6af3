/*
 * Lets the user browse the device's photo albums and pick up to nine images, take a camera photo,
 * or switch to video recording, then hands the selection to the photo editor or back to the
 * caller, depending on the "gtype" extra. An AsyncTask loads the album list through ImageProvider
 * and posts to mainHandler, which builds the album-group grid. Tapping an album starts
 * AlbumListThread, which stores that album's images in App's shared child list and messages the
 * handler to build the image grid. The selection lives in selectedImagelist, is mirrored into
 * App's selected and release lists, and onResume rebuilds the local list from App's.
 */
package com.zenrerel.effectimage.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.effectimage.libs.widgets.HorizontalListView;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:图像选择
 */
public class GallerySelectActivity extends BaseActivity {

	private final String TAG = GallerySelectActivity.class.getSimpleName();

	private final int MSG_LOAD_ALBUM_SUCCESS = 1;
	private final int MSG_LOAD_ALBUMLIST_SUCCESS = 2;
	private final int MSG_ADD_SELECTED_IMAGE = 17;
	private final int MSG_DEL_SELECTED_IMAGE = 18;

	public static final int REQ_ACTION_SELECT_SINGLE_IMAGE = 1000;
	public static final int REQ_ACTION_SELECT_MULTI_IMAGES = 1001;
	public static final int REQ_BEAUTY = 1002;

	/**
	 * Replaced wholesale by the background loader, so adapters must be built only after
	 * MSG_LOAD_ALBUM_SUCCESS arrives.
	 */
	List<ImageAlbum> albumList = new ArrayList<ImageAlbum>();

	Map<Integer, String> selectedImageMap = new HashMap<Integer, String>();
	/**
	 * Local selection, capped at nine by albumChildListener and rebuilt from App's selected list
	 * in onResume; SelectorAdapter displays this same list object.
	 */
	List<Image> selectedImagelist = new ArrayList<Image>();
	AlbumListAdater albumListAdater = null;
	AlbumGroupAdater albumGroupAdater = null;
	public ImageGridAdapter imageGridAdapter = null;
	SelectorAdapter selectorAdapter = null;

	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	/**
	 * Holds GRID_VIEW while one album's images are shown and LIST_VIEW while the album groups are
	 * shown; switchView stores the opposite of its argument.
	 */
	private int CURR_VIEW = LIST_VIEW;
	/**
	 * -1 means no album is open; set when an album is tapped and reset by switchView(GRID_VIEW).
	 */
	private int CURR_ALBUM_POSITION = -1;

	private GridView album_grid_group, album_grid;
	private FrameLayout album_content;
	private Button btn_back, btn_goPintu;
	private View btn_ok;
	private TextView tv_selected;
	private TextView album_title;
	private TextView video_record_iv;

	private String loveid = "";
	private String actid = "";

	private Intent intent;

	private Dialog litedialog;
	private TextView galleryBottomTV;
	private HorizontalListView horizontalListView;

	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private AsyncTask mLoadAsync;
	public static boolean isScrolling = false;

	/**
	 * Created on the main thread, so adapters are attached there even when the loaders run on
	 * background threads.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_ALBUM_SUCCESS:
				albumGroupAdater = new AlbumGroupAdater(GallerySelectActivity.this, albumList);
				album_grid_group.setAdapter(albumGroupAdater);
				break;
			case MSG_LOAD_ALBUMLIST_SUCCESS:
				// Reads App's shared child list, which AlbumListThread sets just before sending
				// this message.
				imageGridAdapter = new ImageGridAdapter(GallerySelectActivity.this, App.getInstance()
						.getAlbumchirldlist());
				album_grid.setAdapter(imageGridAdapter);
				album_grid.setOnItemClickListener(albumChildListener);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app can cause this activity to be recreated, and onActivityResult needs the
		// file name to find the captured photo.
		outState.putString("cameraImgName", cameraImgName);
	}

	private boolean fromcamera = false;
	private String gtype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("cameraImgName") != null) {
			cameraImgName = savedInstanceState.getString("cameraImgName");
		}
		setContentView(R.layout.single_album_main);
		fromcamera = getIntent().getBooleanExtra("fromcamera", false);
		// May be null when the extra is absent; every later check uses "tpost".equals(gtype) or
		// "hdinfo".equals(gtype), which is false for null.
		gtype = getIntent().getStringExtra("gtype");
		if (getIntent().hasExtra("loveid")) {
			loveid = getIntent().getStringExtra("loveid");
		}
		if (getIntent().hasExtra("actid")) {
			actid = getIntent().getStringExtra("actid");
		}
		CacheActivity.addActivity(GallerySelectActivity.this);
		createDialog();
		// The load is asynchronous and onPostExecute runs on this same main thread, so its message
		// is handled only after onCreate has finished findViews and album_grid_group exists.
		getAlbumList();
		findViews();
		setListeners();

		// Leaving without confirming reports a cancel. Only the "hdinfo" confirm path overrides it
		// with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	public void findViews() {
		album_content = (FrameLayout) findViewById(R.id.album_content);
		album_grid_group = (GridView) findViewById(R.id.album_grid_group);
		album_grid = (GridView) findViewById(R.id.album_grid);
		video_record_iv = (TextView) findViewById(R.id.s_iv);
		video_record_iv.setBackgroundResource(R.drawable.record_n);
		// The record button appears only for gtype "tpost".
		if (!"".equals(gtype) && "tpost".equals(gtype)) {
			video_record_iv.setVisibility(View.VISIBLE);
		} else {
			video_record_iv.setVisibility(View.GONE);
		}
		video_record_iv.setOnClickListener(buttonListeners);

		horizontalListView = (HorizontalListView) findViewById(R.id.album_scroll);
		selectorAdapter = new SelectorAdapter(this, selectedImagelist);
		horizontalListView.setAdapter(selectorAdapter);
		horizontalListView.setOnItemClickListener(albumSelectorListener);

		btn_back = (Button) findViewById(R.id.backBtn);
		btn_goPintu = (Button) findViewById(R.id.btn_goPintu);
		btn_back.setOnClickListener(buttonListeners);
		btn_goPintu.setOnClickListener(buttonListeners);
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(buttonListeners);
		album_title = (TextView) findViewById(R.id.top_title_tv);
		album_title.setText(R.string.select_album);

		tv_selected = (TextView) findViewById(R.id.tv_selected);
		galleryBottomTV = (TextView) findViewById(R.id.gallery_select_bottom_tv);
		litedialog = new Dialog(this, R.style.Dialog);
		litedialog.setCancelable(false);
		litedialog.setContentView(R.layout.progress_dialog_lite);
		// The map is empty here, so the label starts at 0.
		this.setSelectedText(selectedImageMap.size());

	}

	public void setSelectedText(int nSet) {
		// For example, with three images the label reads the choosed_pic string, " 3 ", then the
		// pic_num string.
		tv_selected.setText(getString(R.string.choosed_pic) + " " + nSet + " " + getString(R.string.pic_num));
	}

	public void createDialog() {

	}

	/**
	 * 初始化监听器
	 */
	public void setListeners() {
		album_grid_group.setOnItemClickListener(albumListener);
	}

	public void getAlbumList() {
		mLoadAsync = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				ImageProvider imageProvider = new ImageProvider(GallerySelectActivity.this);
				albumList = imageProvider.getAlbumList();
				// For "tpost", a camera pseudo-album is put at index 0 when at least one album
				// exists and index 0 is not already one, so albumListener's position 0 opens the
				// camera.
				if (!"".equals(gtype) && "tpost".equals(gtype)) {
					if (albumList.size() > 0) {
						if (!albumList.get(0).isCameraBtn) {
							albumList.add(0, new ImageAlbum(true));
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// onPostExecute runs on the UI thread; the work is passed on through mainHandler
				// rather than done here.
				mainHandler.sendEmptyMessage(MSG_LOAD_ALBUM_SUCCESS);
			};
		};
		mLoadAsync.execute();
	}

	private String cameraImgName = "";

	AdapterView.OnItemClickListener albumListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
			// pos indexes albumList directly because the group adapter was built on this same
			// list.
			ImageAlbum tempalbum = albumList.get(pos);
			if (tempalbum.isCameraBtn) {
				// The timestamp name, e.g. "Temp_" followed by the current milliseconds, is the
				// file under LOVES_CACHE_ROOT that the camera writes to and that onActivityResult
				// reads back.
				cameraImgName = "Temp_" + System.currentTimeMillis();
				Intent tmpIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				tmpIntent.putExtra("scale", true);
				tmpIntent.putExtra("noFaceDetection", true);
				tmpIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Constant.LOVES_CACHE_ROOT + cameraImgName)));
				startActivityForResult(tmpIntent, UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA);
			} else {
				// Shows the image grid and sets CURR_VIEW to GRID_VIEW; AlbumListThread starts
				// itself in its constructor, so no start call is needed.
				switchView(LIST_VIEW);
				CURR_ALBUM_POSITION = pos;
				album_title.setText(tempalbum.getAblumName());
				new AlbumListThread(tempalbum);
			}
		}
	};

	View.OnClickListener buttonListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.backBtn) {
				// While an album's images are shown, back returns to the album groups; otherwise
				// it leaves the screen and clears the shared selection.
				if (CURR_VIEW == GRID_VIEW) {
					switchView(GRID_VIEW);
				} else {
					goback();
				}
			} else {
				if (v == video_record_iv) {
					// Photos and video cannot be posted together, so an existing photo selection
					// must be discarded, after confirmation, before recording starts.
					if (App.getInstance().getSelectedImageList().size() > 0) {
						LovesDialog.Builder buidler = new LovesDialog.Builder(GallerySelectActivity.this);
						buidler.setMessage("视频和图片不能同时发布，您是否删除所有已选照片，并发布视频?");
						buidler.setTitle("提示");
						buidler.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								App.getInstance().getSelectedImageList().clear();
								App.getInstance().getReleaseImages().clear();
								App.getInstance().setSelectMd("");
								try {
									// Failures deleting the temporary folder are ignored so that
									// recording still opens.
									FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT + "releaseTemp/");
								} catch (Exception e) {

								}
								goRecord();
							}
						});
						buidler.setNegativeButton("留在此页", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						buidler.create().show();
					} else {
						goRecord();
					}

				} else if (id == R.id.btn_ok) {
					if (selectedImagelist.size() == 0) {
						ToastUtil.showToast(GallerySelectActivity.this, "请至少选择一张图片!");
					} else if (selectedImagelist.size() >= 1) {
						// For "tpost", the selection is copied into App's list and the editor
						// opens while this activity stays on the back stack.
						if (!"".equals(gtype) && "tpost".equals(gtype)) {
							litedialog.show();
							App.getInstance().getSelectedImageList().clear();
							App.getInstance().getSelectedImageList().addAll(selectedImagelist);
							Intent intent = new Intent(GallerySelectActivity.this, BeautyMainActivity.class);
							intent.putExtra("loveid", loveid);
							litedialog.dismiss();
							startActivity(intent);
						} else if (!"".equals(gtype) && "hdinfo".equals(gtype)) {
							App.getInstance().getSelectedImageList().clear();
							App.getInstance().getSelectedImageList().addAll(selectedImagelist);
							setResult(RESULT_OK);
							finish();
						}

					}
				}
			}

		}
	};
	AdapterView.OnItemClickListener albumChildListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
			// Ignores taps when no album is open while a shared child list exists.
			if (CURR_ALBUM_POSITION == -1 && App.getInstance().getAlbumchirldlist() != null) {
				return;
			}
			// pos indexes App's shared child list, the list the grid adapter was built on.
			final Image image = (Image) App.getInstance().getAlbumchirldlist().get(pos);
			File file = new File(image.getPath());
			// A file deleted since the media scan only shows a toast and leaves the selection
			// unchanged.
			if (!file.exists()) {
				Toast.makeText(GallerySelectActivity.this, getString(R.string.text_tip_info_file_no_exist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A tap on a selected image deselects it, otherwise it selects it.
			if (selectedImagelist.contains(image)) {
				image.setSelected(false);
				selectedImagelist.remove(image);
				// Release entries are matched by their MD5 string; each matching entry is removed
				// and that same object is then removed from App's selected list.
				for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
					if (image.getMdStr().equals(((Image) App.getInstance().getReleaseImages().get(i)).getMdStr())) {
						App.getInstance().getSelectedImageList().remove(App.getInstance().getReleaseImages().remove(i));
					}
				}
			} else {
				// Nine is the limit: the tenth tap shows a toast and adds nothing.
				if (selectedImagelist.size() == 9) {
					ToastUtil.showToast(GallerySelectActivity.this, getString(R.string.pic_num));
					return;
				}
				image.setSelected(true);
				selectedImagelist.add(image);
				App.getInstance().getReleaseImages().add(image);
				App.getInstance().getSelectedImageList().add(image);
			}
			galleryBottomTV.setText("最多选择9张图片,已经选中" + selectedImagelist.size() + "张");
			// The grid refreshes checkmarks and the selector strip refreshes its thumbnails.
			imageGridAdapter.notifyDataSetChanged();
			selectorAdapter.notifyDataSetChanged();
			setSelectedText(selectedImagelist.size());
		}

	};
	AdapterView.OnItemClickListener albumSelectorListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
			// This removes the image from the local selection and from App's selected and
			// release lists.
			if (selectedImagelist.size() > 0) {
				// pos indexes selectedImagelist, the list SelectorAdapter displays.
				Image image = selectedImagelist.remove(pos);
				image.setSelected(false);
				for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
					if (image.getMdStr().equals(((Image) App.getInstance().getReleaseImages().get(i)).getMdStr())) {
						App.getInstance().getSelectedImageList().remove(App.getInstance().getReleaseImages().remove(i));
					}
				}
				selectorAdapter.notifyDataSetChanged();
				// Null while no album is open, since switchView(GRID_VIEW) drops the grid adapter.
				if (imageGridAdapter != null) {
					imageGridAdapter.notifyDataSetChanged();
				}
				setSelectedText(selectedImagelist.size());
			}
		}
	};

	/**
	 * Loads one album's images off the main thread and caches them on the ImageAlbum, so reopening
	 * the album skips the provider query.
	 */
	private class AlbumListThread extends Thread {
		private ImageAlbum mImageAlbum;

		public AlbumListThread(ImageAlbum imageAlbum) {
			mImageAlbum = imageAlbum;
			start();
		}

		public void run() {
			if (mImageAlbum.getChildImageslist() == null) {
				List<Image> albumchildlist = getAlbumChildList(mImageAlbum);
				mImageAlbum.setChildImageslist(albumchildlist);
			}
			// This shared list is what the handler and albumChildListener read.
			App.getInstance().setAlbumchirldlist(mImageAlbum.getChildImageslist());
			mainHandler.sendEmptyMessage(MSG_LOAD_ALBUMLIST_SUCCESS);

		};
	}

	public List<Image> getAlbumChildList(ImageAlbum imageAlbum) {
		List<Image> albumChildImageList = new ArrayList<Image>();

		ImageProvider imageProvider = new ImageProvider(GallerySelectActivity.this);
		albumChildImageList = imageProvider.getAlbumChildList(imageAlbum);
		return albumChildImageList;
	}

	/**
	 * GRID_VIEW here means return to the album groups and LIST_VIEW means show one album's images;
	 * CURR_VIEW is then set to the opposite value.
	 */
	public void switchView(int view) {
		if (view == GRID_VIEW) {
			album_content.bringChildToFront(album_grid_group);
			album_grid.setVisibility(View.GONE);
			album_grid_group.setVisibility(View.VISIBLE);
			CURR_VIEW = LIST_VIEW;
			album_title.setText(R.string.select_album);

			// Clearing the shared list and detaching the grid's adapter and listener, together
			// with CURR_ALBUM_POSITION -1, stop taps on the closed album's images.
			if (App.getInstance().getAlbumchirldlist() != null) {
				App.getInstance().setAlbumchirldlist(null);
			}
			imageGridAdapter = null;
			album_grid.setOnItemClickListener(null);
			album_grid.setAdapter(null);
			CURR_ALBUM_POSITION = -1;

		} else if (view == LIST_VIEW) {
			album_content.bringChildToFront(album_grid);
			album_grid_group.setVisibility(View.GONE);
			album_grid.setVisibility(View.VISIBLE);
			CURR_VIEW = GRID_VIEW;
			btn_back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request code for the camera capture started in albumListener.
	 */
	private int UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA = 0x01;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera capture is handled; a cancelled capture leaves the selection
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA) {
				// The limit is checked against App's selected list, which may hold images added on
				// other screens.
				if (App.getInstance().getSelectedImageList().size() < 9) {
					File file = new File(Constant.LOVES_CACHE_ROOT + cameraImgName);
					Uri uri = Uri.fromFile(file);

					Image im = new Image();
					im.setDisplayName(cameraImgName);
					im.setPath(file.getAbsolutePath());
					im.setUri(uri);
					im.setSelected(true);
					im.setDir(Constant.LOVES_CACHE_ROOT);
					// The MD5 of the absolute path is the key the deselect loops use to find this
					// image in the release list.
					im.setMdStr(MD5.md5(file.getAbsolutePath()));
					App.getInstance().getSelectedImageList().add(im);
					App.getInstance().getReleaseImages().add(im);
					Intent intent = new Intent(GallerySelectActivity.this, BeautyMainActivity.class);
					intent.putExtra("loveid", loveid);
					startActivity(intent);
				} else {
					ToastUtil.showToast(GallerySelectActivity.this, "最多添加9张图片");
				}
			}
		}
	}

	private void goRecord() {
		// The recorder gets the love id, and this screen finishes once it has been started.
		intent = new Intent(GallerySelectActivity.this, FFmpegRecorderActivity.class);
		intent.putExtra("loveId", loveid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		System.gc();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the album data and App's shared child list so they are not kept after the screen
		// closes.
		if (albumList != null) {
			albumList.clear();
		}
		if (App.getInstance().getAlbumchirldlist() != null) {
			App.getInstance().getAlbumchirldlist().clear();
		}
		if (selectedImagelist != null) {
			selectedImagelist.clear();
		}
		if (mLoadAsync != null) {
			// cancel(true) also interrupts the background album load if it is still running.
			mLoadAsync.cancel(true);
		}
		super.onDestroy();
		CacheActivity.finishSingleActivity(GallerySelectActivity.this);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rule as the on-screen back button.
		if (CURR_VIEW == GRID_VIEW) {
			switchView(GRID_VIEW);
		} else {
			goback();
		}
	}

	/**
	 * Leaving resets App's post state, finishes the activities CacheActivity tracks, empties the
	 * selection and deletes the temporary release folder, ignoring delete failures.
	 */
	public void goback() {
		App.getInstance().setTopicPostBean(null);
		App.getInstance().postString = "";

		CacheActivity.finishActivity();
		App.getInstance().getSelectedImageList().clear();
		App.getInstance().getReleaseImages().clear();
		App.getInstance().setSelectMd("");
		try {
			FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT + "releaseTemp/");
		} catch (Exception e) {

		}
		System.gc();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.Log("--------------size1--------------" + App.getInstance().getSelectedImageList().size());
		Utils.Log("--------------size2--------------" + App.getInstance().getReleaseImages().size());
		// The local selection is rebuilt from App's list, so changes made to that list while this
		// screen was in the background show here.
		if (imageGridAdapter != null) {
			selectedImagelist.clear();
			for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
				Utils.Log(false, TAG,
						"App.selectedImagelist>>" + ((Image) App.getInstance().getSelectedImageList().get(i)).getPath());
				selectedImagelist.add((Image) App.getInstance().getSelectedImageList().get(i));
			}
			galleryBottomTV.setText("最多选择9张图片,已经选中" + selectedImagelist.size() + "张");
			imageGridAdapter.notifyDataSetChanged();
		} else {
			// This adapter is built on the shared child list but is not attached to album_grid
			// here; only the handler attaches one.
			imageGridAdapter = new ImageGridAdapter(GallerySelectActivity.this, App.getInstance()
					.getAlbumchirldlist());
			selectedImagelist.clear();
			for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
				Utils.Log(false, TAG,
						"App.selectedImagelist>>" + ((Image) App.getInstance().getSelectedImageList().get(i)).getPath());
				selectedImagelist.add((Image) App.getInstance().getSelectedImageList().get(i));
			}
			galleryBottomTV.setText("最多选择9张图片,已经选中" + selectedImagelist.size() + "张");
			imageGridAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

}
