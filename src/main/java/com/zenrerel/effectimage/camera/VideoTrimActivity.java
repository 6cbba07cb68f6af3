package com.zenrerel.effectimage.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays the chosen video and lets the user pick a range on TrimTimeBar. It writes that range as a
 * new MP4 in the videotrim folder and returns the path and length in milliseconds.
 */
public class VideoTrimActivity extends BaseActivity implements
		View.OnClickListener, TimeBar.Listener {

	private VideoView videoView;
	private RelativeLayout controlbar_layout;
	private TrimTimeBar trimTimeBar;

	private String mVideoPath;
	private String mOutputPath;

	/**
	 * Trim bounds in milliseconds, set only when scrubbing ends. An end of 0 means the bar was
	 * never moved, and the whole file is rewritten uncut.
	 */
	private int mTrimStartTime = 0;
	private int mTrimEndTime = 0;
	private int mVideoPosition = 0;
	/**
	 * Milliseconds: the full duration once playback is prepared, then the selected span after a
	 * cut.
	 */
	private int videoTime = 0;
	private ProgressDialog dialog;
	private View btn_back;
	private TextView btn_ok;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CacheActivity.addActivity(this);
		setContentView(R.layout.video_trim);
		mVideoPath = getIntent().getStringExtra("videopath");
		if (mVideoPath == null)
			finish();
		preparePath();
		initview();
	}

	public void initview() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Saving...");
		btn_back = findViewById(R.id.backBtn);
		btn_ok = (TextView) findViewById(R.id.s_iv);
		btn_ok.setText("完成");
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.video_trim);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		controlbar_layout = (RelativeLayout) findViewById(R.id.controlbar_layout);
		trimTimeBar = new TrimTimeBar(this, VideoTrimActivity.this);

		RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		controlbar_layout.addView(trimTimeBar, matchParent);

		videoView = (VideoView) findViewById(R.id.VideoView);

		videoView.setVideoPath(mVideoPath);
		videoView.requestFocus();
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Duration is known only once the player is prepared, so the bar is set up here.
				videoTime = videoView.getDuration();
				trimTimeBar.setTime(0, videoTime, 0, videoTime);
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

		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.s_iv:
			trimvideo();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrubbingStart() {
		pauseVideo();
	}

	@Override
	public void onScrubbingMove(int time) {
		videoView.seekTo(time);
	}

	@Override
	public void onScrubbingEnd(int time, int start, int end) {
		videoView.seekTo(time);
		mTrimStartTime = start;
		mTrimEndTime = end;
	}

	public void pauseVideo() {
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the position saved in onPause, so playback resumes where it stopped.
		videoView.seekTo(mVideoPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoPosition = videoView.getCurrentPosition();
	}

	public void trimvideo() {

		videoView.pause();
		dialog.show();
		// Parsing and writing run off the main thread, so the dialog shows; completionHander
		// reports the end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The timestamp gives each save its own file name.
					dstpath = mOutputPath + System.currentTimeMillis()
							+ "_trim.mp4";
					File dst = new File(dstpath);
					if (MovieCreator.build(mVideoPath) == null) {
						return;
					}
					Movie movie = MovieCreator.build(mVideoPath);
					if (mTrimEndTime != 0) {
						List<Track> tracks = movie.getTracks();
						movie.setTracks(new LinkedList<Track>());
						// remove all tracks we will create new tracks from the old

						// whole seconds only
						double startTime = mTrimStartTime / 1000;
						// E.g. 2500 ms becomes 2.0 and 7900 ms becomes 7.0, while videoTime keeps the
						// exact span of 5400 ms.
						double endTime = mTrimEndTime / 1000;
						videoTime = mTrimEndTime - mTrimStartTime;
						boolean timeCorrected = false;

						// Here we try to find a track that has sync samples. Since we
						// can only start decoding
						// at such a sample we SHOULD make sure that the start of the
						// new fragment is exactly
						// such a frame
						for (Track track : tracks) {
							// Only a track with sync samples moves the bounds. Start moves to the last
							// sync sample at or before it, and end moves to the first one strictly later.
							if (track.getSyncSamples() != null
									&& track.getSyncSamples().length > 0) {
								if (timeCorrected) {
									// This exception here could be a false positive in
									// case we have multiple tracks
									// with sync samples at exactly the same positions.
									// E.g. a single movie containing
									// multiple qualities of the same video (Microsoft
									// Smooth Streaming file)

									throw new RuntimeException(
											"The startTime has already been corrected by another track with SyncSample. Not Supported.");
								}
								startTime = correctTimeToSyncSample(track, startTime,
										false);
								endTime = correctTimeToSyncSample(track, endTime, true);
								timeCorrected = true;
							}
						}
						// every track is cropped to the span and added back
						Iterator<Track> trackIterator = tracks.iterator();
						while (trackIterator.hasNext()) {
							Track track2 = trackIterator.next();
							long currentSample = 0;
							double currentTime = 0;
							// Both stay -1 only if the track has no samples, because the first sample
							// starts at time 0.
							long startSample = -1;
							long endSample = -1;

							// Maps times to sample indices. startSample is the last sample starting at or
							// before startTime, and endSample the last starting at or before endTime.
							for (int i2 = 0; i2 < track2.getDecodingTimeEntries()
									.size(); i2++) {
								TimeToSampleBox.Entry entry = track2
										.getDecodingTimeEntries().get(i2);
								for (int j = 0; j < entry.getCount(); j++) {
									// entry.getDelta() is the amount of time the
									// current sample covers.

									if (currentTime <= startTime) {
										// current sample is still before the new starttime
										startSample = currentSample;
									}
									if (currentTime <= endTime) {
										// current sample is after the new start time and
										// still before the new endtime
										endSample = currentSample;
									} else {
										// current sample is after the end of the cropped
										// video
										break;
									}
									// Delta is in track timescale units; e.g. a delta of 3003 at timescale
									// 90000 adds about 0.0334 s.
									currentTime += (double) entry.getDelta()
											/ (double) track2.getTrackMetaData()
													.getTimescale();
									currentSample++;
								}
							}
							movie.addTrack(new CroppedTrack(track2, startSample,
									endSample));
						}
					}
					Container container = new DefaultMp4Builder().build(movie);
					if (!dst.exists()) {
						dst.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(dst);
					FileChannel fc = fos.getChannel();
					container.writeContainer(fc);
					fc.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// 0: the cut was not written
					completionHander.sendEmptyMessage(0);
					return;
				}
				completionHander.sendEmptyMessage(1);
			}
		}).start();
	}

	protected Handler completionHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dialog.dismiss();
			if (msg.what == 0) {
				ToastUtil.showToast(VideoTrimActivity.this, "视频保存失败");
				return;
			}
			// Limits are in milliseconds. A length under 2000 or over 60000 keeps the user on this
			// screen to trim again.
			if(videoTime <2000){
				ToastUtil.showToast(VideoTrimActivity.this, "上传视频需大于6秒！");
				return;
			}
			if(videoTime >60000){
				ToastUtil.showToast(VideoTrimActivity.this, "请控制视频在60秒内！");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("uri", dstpath);
			intent.putExtra("videoTime", "" + videoTime);
			setResult(RESULT_OK, intent);
			finish();

		};

	};

	String dstpath;

	/**
	 * Output folder on external storage, created on first use. The path ends in a slash so a file
	 * name can be appended directly.
	 */
	private void preparePath() {
		StringBuffer sBuffer = new StringBuffer();
		String prefix = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		sBuffer.append(prefix + "/" + "Loves" + "/videotrim/");
		File vfile = new File(sBuffer.toString());
		if (!vfile.exists()) {
			vfile.mkdirs();
		}
		mOutputPath = sBuffer.toString();

	}

	/**
	 * Returns, in seconds, the first sync sample time strictly later than cutHere when next is
	 * true, otherwise the last one at or before it. If none is later, it returns the last sync
	 * sample. E.g. with sync times 0, 2, 4 and cutHere 3: next gives 4, otherwise 2.
	 */
	private static double correctTimeToSyncSample(Track track, double cutHere,
			boolean next) {
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			for (int j = 0; j < entry.getCount(); j++) {
				// Sync sample numbers are 1-based, hence currentSample + 1. binarySearch needs
				// them sorted ascending, and the index it returns is that sync sample's slot in
				// timeOfSyncSamples.
				if (Arrays.binarySearch(track.getSyncSamples(),
						currentSample + 1) >= 0) {
					timeOfSyncSamples[Arrays.binarySearch(
							track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double) entry.getDelta()
						/ (double) track.getTrackMetaData().getTimescale();
				currentSample++;

			}
		}
		double previous = 0;
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}

}
