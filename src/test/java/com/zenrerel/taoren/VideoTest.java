/*
 * Robolectric tests of the video path: the recorder offering stored videos when no camera exists,
 * the selection grid, the trim screen's handles and length checks, and the result handed to the
 * post screen or back to a caller. The helpers drive the trim screen in a fixed order. play
 * reports a duration first, drag then moves handles in bar pixels computed from that duration, and
 * done taps save and waits for either the finish or a toast.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zenrerel.effectimage.camera.VideoSelectActivity;
import com.zenrerel.effectimage.camera.VideoTrimActivity;
import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.recorder.Util;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Picking a video from the device, trimming it to a span, and handing it to the post. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void setUp() {
		AppRun.backend();
		// Destroying and re-getting the preference instance leaves a fresh one in place before any
		// screen reads it. Clearing the static activity list drops screens kept from earlier
		// tests.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		CacheActivity.activityList.clear();
		// install is paired with shutdown in tearDown, so each test adds its own videos through
		// MediaFiles.addVideo.
		MediaFiles.install();
		AppRun.bindsService(LovesService.class);
	}

	@After
	public void tearDown() {
		MediaFiles.shutdown();
	}

	@Test
	public void selectsAVideoTrimsItAndThePostGetsTheCutAndItsLength() throws Exception {
		String clip = MediaFiles.addVideo("clip.mp4", 10, 1000);
		// the gallery's record button opens the recorder; without a camera it offers the videos
		FFmpegRecorderActivity recorder = AppRun.launch(FFmpegRecorderActivity.class, new Intent().putExtra("loveId", "7"));
		assertTrue(AppRun.texts(recorder.getWindow().getDecorView()).contains("没有可用的摄像头，无法录制视频"));
		button(recorder, "选择视频").performClick();
		Intent toSelect = AppRun.nextIntent();
		assertEquals("7", toSelect.getStringExtra("loveid"));
		VideoSelectActivity select = AppRun.launch(VideoSelectActivity.class, toSelect);
		assertTrue(AppRun.texts(select.getWindow().getDecorView()).contains("选择视频"));
		GridView grid = (GridView) select.findViewById(R.id.album_grid);
		GalleryTest.waitForItems(grid, 1);
		GalleryTest.clickItem(grid, 0);
		// The grid click must start the trim screen for a result. The next started activity is
		// that same intent, and it carries the clicked clip's path under videopath.
		Intent toTrim = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(toTrim, shadowOf(select).getNextStartedActivity());
		assertEquals(clip, toTrim.getStringExtra("videopath"));

		VideoTrimActivity trim = AppRun.launch(VideoTrimActivity.class, toTrim);
		play(trim, 10000);
		// keep 2 s .. 7 s
		drag(trim, 0, 2000, 10000);
		drag(trim, 10000, 7000, 10000);
		done(trim);
		assertTrue(trim.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
		Intent result = shadowOf(trim).getResultIntent();
		String cut = result.getStringExtra("uri");
		// videoTime comes back as milliseconds in a string. The 60 ms margin allows for handle
		// times being read back from pixel positions rather than set exactly.
		int millis = Integer.parseInt(result.getStringExtra("videoTime"));
		assertTrue(String.valueOf(millis), Math.abs(millis - 5000) < 60);
		assertTrue(cut, cut.contains("/Loves/videotrim/") && cut.endsWith("_trim.mp4"));

		// the cut keeps both the picture and the sound, the same span of each: the 5 s chosen,
		// widened out to the sync frames (one a second) around them
		Movie movie = MovieCreator.build(cut);
		List<String> kinds = new ArrayList<String>();
		for (Track track : movie.getTracks()) {
			kinds.add(track.getHandler());
		}
		// spans gives one length per track in file order, so the first two are compared. Equal
		// within 0.1 s means picture and sound were cut to the same window.
		List<Double> spans = spans(movie);
		assertEquals(spans.get(0), spans.get(1), 0.1);
		assertTrue(spans.toString(), spans.get(0) >= 4.95 && spans.get(0) <= 7.05);
		// vide and soun are the MP4 handler types for a video and a sound track, and the list pins
		// their order.
		assertEquals(java.util.Arrays.asList("vide", "soun"), kinds);

		// Feeding the trim result back to the select screen is what makes it open the post. The
		// loveid from the recorder's intent is carried along, and the length is reformatted by
		// Util.getRecordingTimeFromMillis.
		shadowOf(select).receiveResult(toTrim, Activity.RESULT_OK, result);
		Intent toRelease = AppRun.nextIntent();
		assertEquals(ReleaseActivity.class.getName(), toRelease.getComponent().getClassName());
		assertEquals("7", toRelease.getStringExtra("loveid"));
		assertEquals(cut, toRelease.getStringExtra("videopath"));
		String length = Util.getRecordingTimeFromMillis(millis);
		assertEquals(length, toRelease.getStringExtra("videoTime"));
		ReleaseActivity release = AppRun.launch(ReleaseActivity.class, toRelease);
		// videoPath is static on ReleaseActivity, so it is checked directly. The grid shows one
		// cell whose record text and icon are showing.
		assertEquals(cut, ReleaseActivity.videoPath);
		GridView post = (GridView) release.findViewById(R.id.gridView);
		assertEquals(1, post.getAdapter().getCount());
		View cell = post.getAdapter().getView(0, null, post);
		assertEquals(length, ((TextView) cell.findViewById(R.id.record_tv)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.record_iv).getVisibility());
	}

	@Test
	public void spanOutsideTwoToSixtySecondsIsRefusedAndTheWholeVideoIsKeptUncut() throws Exception {
		String clip = MediaFiles.addVideo("long.mp4", 70, 1000);
		// a caller that asks for the video back (TaoRen 0)
		VideoSelectActivity select = AppRun.launch(VideoSelectActivity.class, new Intent().putExtra("TaoRen", 0));
		GridView grid = (GridView) select.findViewById(R.id.album_grid);
		GalleryTest.waitForItems(grid, 1);
		GalleryTest.clickItem(grid, 0);
		Intent toTrim = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(toTrim, shadowOf(select).getNextStartedActivity());
		VideoTrimActivity trim = AppRun.launch(VideoTrimActivity.class, toTrim);
		play(trim, 70000);
		// nothing moved: the whole 70 s is too long
		done(trim);
		assertEquals("请控制视频在60秒内！", ShadowToast.getTextOfLatestToast());
		assertFalse(trim.isFinishing());

		// one second is too short; the message is the code's
		drag(trim, 70000, 31000, 70000);
		// Moving the right handle to 31000 first leaves room for the left one to reach 30000, a
		// span of 1000 ms.
		drag(trim, 0, 30000, 70000);
		done(trim);
		assertEquals("上传视频需大于6秒！", ShadowToast.getTextOfLatestToast());
		assertFalse(trim.isFinishing());

		// a trimmed video goes back to that caller instead of opening a new post
		Intent trimmed = new Intent().putExtra("uri", clip).putExtra("videoTime", "65400");
		// The trim result is fed in by hand with videoTime 65400 ms, and the select screen returns
		// it formatted: 65.4 s gives 01:05, one minute five seconds with the fraction dropped.
		shadowOf(select).receiveResult(toTrim, Activity.RESULT_OK, trimmed);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(clip, shadowOf(select).getResultIntent().getStringExtra("videopath"));
		assertEquals("01:05", shadowOf(select).getResultIntent().getStringExtra("videoTime"));
	}

	@Test
	public void aDeletedVideoStaysDeletedWhenTheGridRebinds() throws Exception {
		String clip = MediaFiles.addVideo("clip.mp4", 10, 1000);
		ReleaseActivity release = AppRun.launch(ReleaseActivity.class,
				new Intent().putExtra("loveid", "7").putExtra("videopath", clip).putExtra("videoTime", "00:10"));
		GridView post = (GridView) release.findViewById(R.id.gridView);
		// getView with no convertView builds the cell, and tapping its delete clears the static
		// videoPath to an empty string.
		View cell = post.getAdapter().getView(0, null, post);
		cell.findViewById(R.id.delete_iv).performClick();
		assertEquals("", ReleaseActivity.videoPath);
		// Passing the old cell as convertView rebinds it, and the hidden record text and icon show
		// that the adapter now treats the video as gone.
		View again = post.getAdapter().getView(0, cell, post);
		assertEquals(View.GONE, again.findViewById(R.id.record_tv).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.record_iv).getVisibility());
	}

	@Test
	public void aCutFromTheStartKeepsItsFirstSecondsAndAFailedWriteIsNotReturned() throws Exception {
		String clip = MediaFiles.addVideo("start.mp4", 10, 1000);
		VideoTrimActivity trim = AppRun.launch(VideoTrimActivity.class, new Intent().putExtra("videopath", clip));
		play(trim, 10000);
		drag(trim, 10000, 4000, 10000);
		// a file stands where the output folder should be, so the cut can't be written
		File folder = new File(Environment.getExternalStorageDirectory(), "Loves/videotrim");
		assertTrue(folder.delete() && folder.createNewFile());
		done(trim);
		// The failed save only toasts and leaves the screen open. After the folder is restored the
		// same tap succeeds, so the failure left the chosen span in place.
		assertEquals("视频保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(trim.isFinishing());

		assertTrue(folder.delete() && folder.mkdirs());
		done(trim);
		assertTrue(trim.isFinishing());
		// the cut holds the 4 s chosen, from the first frame on
		String cut = shadowOf(trim).getResultIntent().getStringExtra("uri");
		Movie movie = MovieCreator.build(cut);
		assertTrue(spans(movie).get(0) >= 3.95);
		assertEquals(0, movie.getTracks().get(0).getSamples().get(0).asByteBuffer().get(0));
	}

	/** Taps done and waits for the answer, which the cut's thread posts. */
	private static void done(final VideoTrimActivity trim) {
		// Resetting first stops a toast from an earlier tap from ending the wait at once.
		ShadowToast.reset();
		trim.findViewById(R.id.s_iv).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return trim.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Each track's length in seconds. */
	private static List<Double> spans(Movie movie) {
		List<Double> spans = new ArrayList<Double>();
		for (Track track : movie.getTracks()) {
			double seconds = 0;
			for (com.coremedia.iso.boxes.TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
				// Each decoding-time entry covers count samples of delta ticks each, so 25 samples
				// of 40 at a timescale of 1000 add 1.0 s.
				seconds += entry.getCount() * entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
			}
			spans.add(seconds);
		}
		return spans;
	}

	/** The player reports the video ready with its length, as Android's would once prepared. */
	private static void play(VideoTrimActivity trim, int millis) {
		// The duration is set before the prepared callback fires, with a null player, so the value
		// is already in place for the activity's listener. idleFor then lets any work the listener
		// posted run.
		ShadowVideoView player = shadowOf((VideoView) trim.findViewById(R.id.VideoView));
		player.setDuration(millis);
		player.getOnPreparedListener().onPrepared(null);
		AppRun.idleFor(10);
	}

	/** Drags a handle of the trim bar from one time to another. */
	private static void drag(VideoTrimActivity trim, int from, int to, int total) {
		View bar = ((ViewGroup) trim.findViewById(R.id.controlbar_layout)).getChildAt(0);
		assertTrue(bar.getWidth() > 0);
		// The track starts 10 dp in from the left padding and ends 10 dp short of the right
		// padding. With density 1, no padding and a 320 px bar, left is 10 and width is 300, so
		// 2000 of 10000 ms maps to x 70.25.
		float radius = 10 * bar.getResources().getDisplayMetrics().density;
		float left = bar.getPaddingLeft() + radius;
		float width = bar.getWidth() - bar.getPaddingRight() - radius - left;
		float y = bar.getHeight() / 2f;
		// a quarter pixel in, so the time read back is not rounded down below the mark
		float x1 = left + width * from / total + (from == total ? -0.25f : 0.25f);
		// A handle at the very end is touched a quarter pixel short of it instead, so the down
		// stays on the bar. The target is always a quarter pixel past its mark.
		float x2 = left + width * to / total + 0.25f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Returns the first Button among the views found by their text, and fails the test when there
	 * is none.
	 */
	private static Button button(Activity activity, String text) {
		List<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				return (Button) v;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
