package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Picking pictures: the gallery's albums and pictures, the camera, into a post or a service. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() {
		AppRun.backend();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		CacheActivity.activityList.clear();
		MediaFiles.install();
		AppRun.bindsService(LovesService.class);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { public void uncaughtException(Thread t, Throwable e) { System.err.println("DEBUGCRASH " + t); e.printStackTrace(); } });
	}

	@Test
	public void picksFromAlbumsIntoThePostGridInOrder() throws Exception {
		String cam1 = MediaFiles.addImage("DCIM/Camera", "c1.jpg", 64, 48, 0x3366cc, 1000);
		MediaFiles.addImage("DCIM/Camera", "c2.jpg", 64, 48, 0x33cc66, 2000);
		String h1 = MediaFiles.addImage("Pictures/Holiday", "h1.jpg", 80, 60, 0xcc3333, 3000);
		String h2 = MediaFiles.addImage("Pictures/Holiday", "h2.jpg", 80, 60, 0xcccc33, 4000);
		String h3 = MediaFiles.addImage("Pictures/Holiday", "h3.jpg", 80, 60, 0x33cccc, 5000);

		// a circle's release button opens the gallery this way
		ActivityController<GallerySelectActivity> galleryRun = Robolectric.buildActivity(GallerySelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GallerySelectActivity.class).putExtra("gtype", "tpost")
						.putExtra("loveid", "7")).setup();
		GallerySelectActivity gallery = galleryRun.get();
		final GridView albums = (GridView) gallery.findViewById(R.id.album_grid_group);
		waitForItems(albums, 3);
		// the take-photo tile, then the albums, newest first, with their counts
		List<String> texts = AppRun.texts(gallery.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Holiday", "3", "Camera", "2")));
		assertTrue(texts.indexOf("Holiday") < texts.indexOf("Camera"));

		clickItem(albums, 1);
		GridView pictures = (GridView) gallery.findViewById(R.id.album_grid);
		waitForItems(pictures, 3);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals("Holiday", AppRun.texts(gallery.findViewById(R.id.top_title_tv)).get(0));
		// newest first: h3, h2, h1; picked as h1, then h3
		clickItem(pictures, 2);
		clickItem(pictures, 0);
		assertTrue(AppRun.texts(gallery.getWindow().getDecorView()).contains("最多选择9张图片,已经选中2张"));

		gallery.findViewById(R.id.btn_ok).performClick();
		Intent toBeauty = AppRun.nextIntent();
		assertEquals(BeautyMainActivity.class.getName(), toBeauty.getComponent().getClassName());
		assertEquals("7", toBeauty.getStringExtra("loveid"));
		ReleaseActivity release = throughBeauty(toBeauty);
		assertEquals("7", release.getIntent().getStringExtra("loveid"));
		assertEquals(md5s(h1, h3), md5s(App.getInstance().getReleaseImages()));
		GridView grid = (GridView) release.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());

		// the post's add cell goes back to the gallery that is still open, which keeps the choice
		clickAddCell(grid, 2);
		assertTrue(release.isFinishing());
		galleryRun.pause().resume();
		clickItem(pictures, 1);
		gallery.findViewById(R.id.btn_ok).performClick();
		release = throughBeauty(AppRun.nextIntent());
		assertEquals(md5s(h1, h3, h2), md5s(App.getInstance().getReleaseImages()));
		grid = (GridView) release.findViewById(R.id.gridView);
		assertEquals(4, grid.getAdapter().getCount());
		for (Image image : App.getInstance().getReleaseImages()) {
			assertTrue(image.getPath(), new File(image.getPath()).length() > 0);
		}
		assertFalse(new File(cam1).getParent().equals(new File(h1).getParent()));
	}

	/** Beauty shows the chosen (last) picture; its OK saves it and opens the post. */
	private static ReleaseActivity throughBeauty(Intent toBeauty) {
		final BeautyMainActivity beauty = (BeautyMainActivity) AppRun.launch(BeautyMainActivity.class, toBeauty);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) beauty.findViewById(R.id.ImageViewMain)).getDrawable() != null;
			}
		});
		beauty.findViewById(R.id.btn_ok).performClick();
		Intent toRelease = AppRun.nextIntent();
		assertEquals(ReleaseActivity.class.getName(), toRelease.getComponent().getClassName());
		return AppRun.launch(ReleaseActivity.class, toRelease);
	}

	static void waitForItems(final AdapterView<?> view, final int count) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	static void clickItem(AdapterView<?> view, int position) {
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
		AppRun.idleFor(10);
	}

	private static void clickAddCell(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.findViewById(R.id.image_iv).performClick();
	}

	private static List<String> md5s(String... paths) {
		List<String> out = new ArrayList<String>();
		for (String path : paths) {
			out.add(MD5.md5(path));
		}
		return out;
	}

	private static List<String> md5s(List<Image> images) {
		List<String> out = new ArrayList<String>();
		for (Image image : images) {
			out.add(image.getMdStr());
		}
		return out;
	}
}
