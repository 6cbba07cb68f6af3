/*
 * Shows a grid of the device's videos and hands the chosen one to VideoTrimActivity, then routes
 * the trimmed result onward. onCreate reads optional loveid and actid extras, binds the grid to
 * mvideolist and calls loadVideo. loadVideo queries VideoProvider on a background thread and hands
 * the results to mainHandler. When trimming returns OK, a TaoRen extra of 0 sends the path and
 * formatted duration back to the caller; otherwise ReleaseActivity is started with them. Back, by
 * button or key, reopens FFmpegRecorderActivity with the ids under the keys loveId and actId.
 */
package com.zenrerel.effectimage.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.recorder.Util;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.ReleaseActivity;

import java.util.ArrayList;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener {
	private VideoGridAdapter videoGridAdapter;
	/**
	 * Given to VideoGridAdapter in initview and filled only on the main thread, from loadVideo's
	 * posted runnable.
	 */
	private ArrayList<Video> mvideolist = new ArrayList<Video>();
	private String loveid = "";
	private String actid = "";
	private VideoProvider videoProvider;

	/**
	 * Request code for VideoTrimActivity. onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQ_ACTION_TRIM = 3000;
	private final int MSG_UPDATE_VIEW = 1000;
	private GridView album_grid;

	private View btn_back;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_select);
		CacheActivity.addActivity(this);
		if (getIntent().hasExtra("loveid"))
			loveid = getIntent().getStringExtra("loveid");
		if (getIntent().hasExtra("actid"))
			actid = getIntent().getStringExtra("actid");
		initview();
		loadVideo();
	}

	public void initview() {
		btn_back = findViewById(R.id.backBtn);
		btn_back.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.select_video);

		album_grid = (GridView) findViewById(R.id.album_grid);

		videoGridAdapter = new VideoGridAdapter(this, mvideolist);
		album_grid.setAdapter(videoGridAdapter);

		album_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent it = new Intent(VideoSelectActivity.this, VideoTrimActivity.class);
				it.putExtra("loveid", loveid);
				it.putExtra("actid", actid);
				// The clicked position is used directly as an index into mvideolist.
				it.putExtra("videopath", mvideolist.get(pos).getPath());
				startActivityForResult(it, REQ_ACTION_TRIM);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backBtn) {
			Intent intent = new Intent(this, FFmpegRecorderActivity.class);
			intent.putExtra("loveId", loveid);
			intent.putExtra("actId", actid);
			// TaoRen is forwarded only when this screen received it. Its default of 1 applies only
			// if the extra holds no int.
			if(getIntent()!=null && getIntent().hasExtra("TaoRen"))
			intent.putExtra("TaoRen", getIntent().getIntExtra("TaoRen", 1));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		}
	}

	public void loadVideo() {
		videoProvider = new VideoProvider(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The rows are copied into a fresh list on the worker thread, so the main thread
				// only has to append them.
				final ArrayList<Video> loaded = new ArrayList<Video>(videoProvider.getList());
				// Both the post and the message go to the same main-thread queue in this order. So
				// the list is filled before MSG_UPDATE_VIEW refreshes the adapter.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mvideolist.addAll(loaded);
					}
				});
				mainHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
			}
		}).start();
	}
	private final int REQ_TRIM_VIDEO = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VideoTrimActivity returns the trimmed file under uri and the length in milliseconds, as
		// a decimal string, under videoTime.
		if (RESULT_OK == resultCode && requestCode == REQ_ACTION_TRIM) {
			String path = data.getStringExtra("uri");
			String videoTime = data.getStringExtra("videoTime");
			// TaoRen equal to 0 returns the result to the caller. Any other value, or a missing
			// extra, starts ReleaseActivity instead.
			if(getIntent() != null && getIntent().hasExtra("TaoRen") && getIntent().getIntExtra("TaoRen", 1) == 0){
				Intent intent = new Intent();
		        intent.putExtra("videopath", path);
		        // For example, "15000" is parsed to 15000L milliseconds and then formatted by
		        // Util.getRecordingTimeFromMillis.
		        intent.putExtra("videoTime", Util.getRecordingTimeFromMillis(Long.parseLong(videoTime)));
		        setResult(RESULT_OK,intent);
		        finish();
			} else {
				Intent intent = new Intent(this,
						ReleaseActivity.class);
				intent.putExtra("loveid", loveid);
				intent.putExtra("actid", actid);
				intent.putExtra("videopath", path);
				intent.putExtra("videoTime", Util.getRecordingTimeFromMillis(Long.parseLong(videoTime)));
				startActivity(intent);
			}
			
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch the
	 * adapter.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_VIEW:
				videoGridAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Same navigation as the back button in onClick.
		Intent intent = new Intent(this, FFmpegRecorderActivity.class);
		intent.putExtra("loveId", loveid);
		intent.putExtra("actId", actid);
		if(getIntent()!=null && getIntent().hasExtra("TaoRen"))
		intent.putExtra("TaoRen", getIntent().getIntExtra("TaoRen", 1));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}
