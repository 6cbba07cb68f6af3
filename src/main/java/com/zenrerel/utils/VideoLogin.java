/*
 * Builds the login screen's video panel and plays a video from a given path when its play button
 * is pressed. initVideoLayout inflates the layout, keeps its views in static fields, and wires the
 * play button to a network check. With no network it offers the network settings, on a non-Wi-Fi
 * network it asks for confirmation, and on Wi-Fi it plays at once. VideoPlay then drives what is
 * visible: the button hides and the progress bar shows, preparing hides the progress bar and
 * thumbnail, and completion stops playback and restores the thumbnail and button.
 */
package com.zenrerel.utils;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrerel.taoren.LoginActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.videocore.LibsChecker;
import com.zenrerel.videocore.MediaController;
import com.zenrerel.videocore.VideoView;
import com.zenrerel.widget.LovesDialog;

import io.vov.vitamio.MediaPlayer;

public class VideoLogin {
	
	private LayoutInflater mInflater;
	/**
	 * These fields are static, so every listener reads the views of the most recent
	 * initVideoLayout call; a second layout replaces the views that the first one's listeners act
	 * on.
	 */
	private static VideoView mVideoView;
	private static View llvideo;
	public static ImageView playBtn;
	public static ProgressBar videoProgressBar;
	public static ImageView videoThumbIV;
	
	public View initVideoLayout(final LoginActivity mActivity, final String fileurl, int width){
		mInflater = LayoutInflater.from(mActivity);
		View videoLL = (View) mInflater.inflate(R.layout.login_video_view, null);
		videoThumbIV = (ImageView) videoLL.findViewById(R.id.video_thumb_iv);
		final float scwidth = ScreenUtil.getScreenWidth(mActivity);
		// The video area height is 26% of the screen below the status bar; for a 1080×1920 screen
		// with a 60-pixel status bar it is 1860 × 0.26 = 483.6, giving wh ≈ 2.23, the ratio later
		// passed to setVideoLayout.
		final float scheight = (float) ((ScreenUtil.getScreenHeight(mActivity)-ScreenUtil.getStatusHeight(mActivity))*0.26);
		Utils.Log(false, "WIDTH : HEIGHT", scwidth+":"+scheight);
		final float wh = scwidth / scheight;
		Utils.Log(false, "WIDTH : HEIGHT", wh+"");
		
		playBtn = (ImageView) videoLL.findViewById(R.id.square_play_btn);
		videoProgressBar = (ProgressBar) videoLL.findViewById(R.id.square_video_progressBar);
		mVideoView = (VideoView) videoLL.findViewById(R.id.surface_view);
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// An error only hides the progress bar; the play button and thumbnail stay as
				// VideoPlay left them.
				videoProgressBar.setVisibility(View.GONE);
				return false;
			}
		});

		llvideo = videoLL.findViewById(R.id.ll);
		playBtn.setOnClickListener(new View.OnClickListener() {         
			@Override
			public void onClick(View view) {
				if (Utils.isNetworkAvailable(mActivity)) {
					if (!Utils.isWifi(mActivity)) {
						LovesDialog.Builder buidler = new LovesDialog.Builder(mActivity);
						buidler.setMessage("当前非wifi，是否继续播放?");
						buidler.setTitle("提示");
						buidler.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			                    VideoPlay(mActivity, wh, fileurl);
			                }
			            });
			            buidler.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			                }
			            });
			            buidler.create().show();
					} else {
						VideoPlay(mActivity, wh, fileurl);
					}
				} else {
					LovesDialog.Builder buidler = new LovesDialog.Builder(mActivity);
					buidler.setMessage("当前网络不可用，您是否要打开网络设置?");
					buidler.setTitle("提示");
					// This button only opens settings and does not start playback afterward; the
					// user must press play again.
					buidler.setPositiveButton("设置网络", new android.content.DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	Utils.openSetting(mActivity);
		                    dialog.dismiss();
		                }
		            });
		            buidler.setNegativeButton("取消播放", new android.content.DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		            buidler.create().show();
				}
			}
		});
		LibsChecker.checkVitamioLibs(mActivity);
		return videoLL;
	}

	private void VideoPlay(LoginActivity mActivity, float wh, String fileurl) {
		playBtn.setVisibility(View.GONE);
		videoProgressBar.setVisibility(View.VISIBLE);
		MediaController mc = new MediaController(mActivity, true,
				llvideo, 8);
		mVideoView.setMediaController(mc);
		mc.setVisibility(View.GONE);
		
		mVideoView.requestFocus();
		mVideoView.setVideoPath(fileurl);
		mVideoView.setVideoLayout(4, wh);
		// Each call sets new prepared and completion listeners, replacing those from the previous
		// play.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			 
            public void onPrepared(MediaPlayer mediaPlayer) {
            	videoProgressBar.setVisibility(View.GONE);
            	videoThumbIV.setVisibility(View.GONE);
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Because playback is stopped on completion, the next press of play loads the path
                // again through VideoPlay.
                mVideoView.stopPlayback();
            	videoThumbIV.setVisibility(View.VISIBLE);
            	playBtn.setVisibility(View.VISIBLE);
            }
          });
	}

}
