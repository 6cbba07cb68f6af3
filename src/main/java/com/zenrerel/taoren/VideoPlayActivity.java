package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.videocore.LibsChecker;
import com.zenrerel.videocore.MediaController;
import com.zenrerel.videocore.VideoView;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays a topic/comment video. Extras: "videoPath" (the video URL), "topicContent" (the text
 * shown under it), "videoThumb" (thumbnail URL shown until the video is prepared). The callers
 * ask about the network before opening it, so playback starts at once; when it ends the
 * thumbnail and the play button come back.
 */
public class VideoPlayActivity extends BaseActivity {

	private String videoPath;
	private String topicContent;
	private String videoThumb;

	private VideoView mVideoView;
	private ViewGroup controllerFL;
	private ImageView videoThumbIV;
	private ImageView playBtn;
	private ProgressBar videoProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_activity);
		videoPath = getIntent().getStringExtra("videoPath");
		topicContent = getIntent().getStringExtra("topicContent");
		videoThumb = getIntent().getStringExtra("videoThumb");
		initview();
		LibsChecker.checkVitamioLibs(this);
		play();
	}

	private void initview() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.video_content_tv)).setText(topicContent);
		videoThumbIV = (ImageView) findViewById(R.id.video_thumb_iv);
		if (!Utils.isEmpty(videoThumb))
			ImageManager.Display(this, videoThumb, videoThumbIV);
		playBtn = (ImageView) findViewById(R.id.square_play_btn);
		playBtn.setOnClickListener(this);
		videoProgressBar = (ProgressBar) findViewById(R.id.square_video_progressBar);
		controllerFL = (ViewGroup) findViewById(R.id.video_controller_fl);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoProgressBar.setVisibility(View.GONE);
				videoThumbIV.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.stopPlayback();
				videoThumbIV.setVisibility(View.VISIBLE);
				playBtn.setVisibility(View.VISIBLE);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoProgressBar.setVisibility(View.GONE);
				videoThumbIV.setVisibility(View.VISIBLE);
				playBtn.setVisibility(View.VISIBLE);
				ToastUtil.showToast(VideoPlayActivity.this, "视频播放失败");
				return true;
			}
		});
	}

	/** The spinner replaces the play button until the video is prepared. */
	private void play() {
		playBtn.setVisibility(View.GONE);
		videoProgressBar.setVisibility(View.VISIBLE);
		// a new bar replaces the one of the last playback
		controllerFL.removeAllViews();
		MediaController mc = new MediaController(this, true, controllerFL, 3);
		mVideoView.setMediaController(mc);
		mc.setVisibility(View.GONE);
		mVideoView.requestFocus();
		mVideoView.setVideoPath(videoPath);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.square_play_btn) {
			play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// leaving the screen stops the video; the play button starts it again
		if (playBtn.getVisibility() != View.VISIBLE) {
			mVideoView.stopPlayback();
			videoProgressBar.setVisibility(View.GONE);
			videoThumbIV.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
		}
	}
}
