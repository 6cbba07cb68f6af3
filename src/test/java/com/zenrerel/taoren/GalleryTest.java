/*
 * Drives the app's picture-picking screens under Robolectric and checks what each one passes on.
 * Each test first seeds a media store with generated images in named folders. It then clicks
 * through the gallery, album detail, editor (BeautyMainActivity), post (ReleaseActivity), service
 * info and camera screens. Picks reach App's shared selected-image and release-image lists, which
 * the tests compare in order by the MD5 of each path. The helpers at the end wait until an adapter
 * holds an exact count, fire item clicks on freshly built item views, and turn paths or Images
 * into MD5 lists.
 */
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
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.Bucket;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.widget.LovesImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
		// The preference instance is destroyed and then requested again, so each test gets a new
		// one bound to this test's application object.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Activities recorded by an earlier test are dropped, so none of them lingers into this
		// one.
		CacheActivity.activityList.clear();
		MediaFiles.install();
		AppRun.bindsService(LovesService.class);
	}

	@Test
	public void picksFromAlbumsIntoThePostGridInOrder() throws Exception {
		// The arguments are folder, file name, width, height, colour and an ordering number. A
		// larger last number puts a picture earlier in its album's grid: here h3 (5000) comes
		// first and c1 (1000) comes last.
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
		// Three items: the take-photo tile plus the Holiday and Camera albums.
		waitForItems(albums, 3);
		// the take-photo tile, then the albums, newest first, with their counts
		List<String> texts = AppRun.texts(gallery.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Holiday", "3", "Camera", "2")));
		// Holiday's newest picture (5000) is newer than Camera's (2000), so Holiday is listed
		// first.
		assertTrue(texts.indexOf("Holiday") < texts.indexOf("Camera"));

		// Position 0 is the take-photo tile, so position 1 is Holiday.
		clickItem(albums, 1);
		GridView pictures = (GridView) gallery.findViewById(R.id.album_grid);
		waitForItems(pictures, 3);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals("Holiday", AppRun.texts(gallery.findViewById(R.id.top_title_tv)).get(0));
		// newest first: h3, h2, h1; picked as h1, then h3
		clickItem(pictures, 2);
		clickItem(pictures, 0);
		// The status text must name the nine-picture limit and the two picked so far.
		assertTrue(AppRun.texts(gallery.getWindow().getDecorView()).contains("最多选择9张图片,已经选中2张"));
		assertEquals("已选 2 张", AppRun.texts(gallery.findViewById(R.id.tv_selected)).get(0));

		gallery.findViewById(R.id.btn_ok).performClick();
		Intent toBeauty = AppRun.nextIntent();
		assertEquals(BeautyMainActivity.class.getName(), toBeauty.getComponent().getClassName());
		assertEquals("7", toBeauty.getStringExtra("loveid"));
		ReleaseActivity release = throughBeauty(toBeauty);
		assertEquals("7", release.getIntent().getStringExtra("loveid"));
		// Release images are compared by MD5 in pick order, so a swapped order fails as well.
		assertEquals(md5s(h1, h3), md5s(App.getInstance().getReleaseImages()));
		GridView grid = (GridView) release.findViewById(R.id.gridView);
		// Two pictures plus the add cell, which sits at index 2.
		assertEquals(3, grid.getAdapter().getCount());

		// the post's add cell goes back to the gallery that is still open, which keeps the choice
		clickAddCell(grid, 2);
		assertTrue(release.isFinishing());
		// Pausing and resuming replays the gallery coming back to the front after the post
		// finishes.
		galleryRun.pause().resume();
		// Position 1 is h2, which is appended after the earlier picks h1 and h3.
		clickItem(pictures, 1);
		gallery.findViewById(R.id.btn_ok).performClick();
		release = throughBeauty(AppRun.nextIntent());
		assertEquals(md5s(h1, h3, h2), md5s(App.getInstance().getReleaseImages()));
		grid = (GridView) release.findViewById(R.id.gridView);
		// Three pictures plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		for (Image image : App.getInstance().getReleaseImages()) {
			assertTrue(image.getPath(), new File(image.getPath()).length() > 0);
		}
		// The two albums really are different directories, so the grouping into albums is not by
		// file name.
		assertFalse(new File(cam1).getParent().equals(new File(h1).getParent()));
	}

	@Test
	public void serviceTakesUpToNinePicturesAndRefusesTheTenth() throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// The ordering numbers 1000 to 1009 make s9 the newest, so it is first in the grid.
			// The colour multiplier keeps each picture distinct.
			paths.add(MediaFiles.addImage("Pictures/Shop", "s" + i + ".jpg", 40, 40, 0x101010 * (i + 1), 1000 + i));
		}
		MyInfoActivity info = AppRun.launch(MyInfoActivity.class, new Intent());
		info.findViewById(R.id.picAddBtn).performClick();
		// The add button opens a dialog, and its album button is what starts the gallery.
		final Button album = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn);
		album.performClick();
		Intent toGallery = AppRun.nextIntent();
		assertEquals("hdinfo", toGallery.getStringExtra("gtype"));
		GallerySelectActivity gallery = AppRun.launch(GallerySelectActivity.class, toGallery);
		GridView albums = (GridView) gallery.findViewById(R.id.album_grid_group);
		// a service's pictures come from albums only: no take-photo tile
		waitForItems(albums, 1);
		clickItem(albums, 0);
		GridView pictures = (GridView) gallery.findViewById(R.id.album_grid);
		waitForItems(pictures, 10);
		// Toasts are cleared, so only toasts shown after this point are checked.
		ShadowToast.reset();
		// Nine clicks pick positions 0 to 8, that is s9 down to s1.
		for (int i = 0; i < 9; i++) {
			clickItem(pictures, i);
		}
		// the service screen's own requests may toast meanwhile: only the refusal counts here
		assertFalse(ShadowToast.showedToast(gallery.getString(R.string.pic_num)));
		// The tenth click, on s0, must be refused with the limit toast and leave s0 unselected.
		clickItem(pictures, 9);
		assertTrue(ShadowToast.showedToast(gallery.getString(R.string.pic_num)));
		assertFalse(((Image) pictures.getAdapter().getItem(9)).isSelected());
		assertTrue(AppRun.texts(gallery.getWindow().getDecorView()).contains("最多选择9张图片,已经选中9张"));

		gallery.findViewById(R.id.btn_ok).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The gallery's result is handed back to the info screen by hand, since no real activity
		// stack delivers it here.
		shadowOf(info).receiveResult(toGallery, Activity.RESULT_OK, null);
		ViewGroup shown = (ViewGroup) info.findViewById(R.id.pic_content_ll);
		// nine pictures, then the add button, hidden at nine
		assertEquals(10, shown.getChildCount());
		assertEquals(R.id.picAddBtn, shown.getChildAt(9).getId());
		assertEquals(View.GONE, info.findViewById(R.id.picAddBtn).getVisibility());
		List<String> picked = new ArrayList<String>();
		for (Image image : App.getInstance().getSelectedImageList()) {
			picked.add(image.getPath());
		}
		// newest first in the album: s9 .. s1, of which the first nine were taken
		assertEquals(9, picked.size());
		// The album order is s9..s0, so the first pick is paths[9] and the ninth is paths[1].
		assertEquals(paths.get(9), picked.get(0));
		assertEquals(paths.get(1), picked.get(8));
	}

	@Test
	public void deselectingRemovesThatPictureFromBothLists() throws Exception {
		// Here the ordering numbers run opposite to the names: a (4000) is the newest, so the grid
		// order is a, b, c, d.
		String a = MediaFiles.addImage("Pictures/Holiday", "a.jpg", 40, 40, 0xaa0000, 4000);
		String b = MediaFiles.addImage("Pictures/Holiday", "b.jpg", 40, 40, 0x00aa00, 3000);
		String c = MediaFiles.addImage("Pictures/Holiday", "c.jpg", 40, 40, 0x0000aa, 2000);
		String d = MediaFiles.addImage("Pictures/Holiday", "d.jpg", 40, 40, 0xaaaa00, 1000);
		ActivityController<GallerySelectActivity> galleryRun = Robolectric.buildActivity(GallerySelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GallerySelectActivity.class).putExtra("gtype", "tpost")
						.putExtra("loveid", "7")).setup();
		GallerySelectActivity gallery = galleryRun.get();
		GridView albums = (GridView) gallery.findViewById(R.id.album_grid_group);
		// The take-photo tile plus the Holiday album.
		waitForItems(albums, 2);
		clickItem(albums, 1);
		GridView pictures = (GridView) gallery.findViewById(R.id.album_grid);
		waitForItems(pictures, 4);
		for (int i = 0; i < 4; i++) {
			clickItem(pictures, i);
		}
		// a tap in the strip below drops a from this screen's choice and from the app's lists
		clickItem((AdapterView<?>) gallery.findViewById(R.id.album_scroll), 0);
		assertEquals("已选 3 张", AppRun.texts(gallery.findViewById(R.id.tv_selected)).get(0));
		gallery.findViewById(R.id.btn_ok).performClick();
		// The removal reaches both shared lists, not only this screen's counter.
		assertEquals(md5s(b, c, d), md5s(App.getInstance().getSelectedImageList()));
		assertEquals(md5s(b, c, d), md5s(App.getInstance().getReleaseImages()));

		// Beauty's add button goes back to the gallery
		final BeautyMainActivity beauty = (BeautyMainActivity) AppRun.launch(BeautyMainActivity.class, AppRun.nextIntent());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) beauty.findViewById(R.id.ImageViewMain)).getDrawable() != null;
			}
		});
		beauty.findViewById(R.id.beauty_add_pic).performClick();
		// Beauty's add button ends the editor, and the test waits until it is finishing before
		// going back to the gallery.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return beauty.isFinishing();
			}
		});
		galleryRun.pause().resume();
		// Position 2 is c, which is already picked. Clicking it again unpicks it, leaving b and d
		// in both lists.
		clickItem(pictures, 2);
		assertEquals(md5s(b, d), md5s(App.getInstance().getSelectedImageList()));
		assertEquals(md5s(b, d), md5s(App.getInstance().getReleaseImages()));
	}

	@Test
	public void beautyShowsThePictureOverSmallThumbnailsAndALongPressDeletesOne() throws Exception {
		// a is the newest, so the grid is a, b, c. The loop below clicks c, b, a, which makes a
		// the last one picked.
		String a = MediaFiles.addImage("Pictures/Holiday", "a.jpg", 40, 40, 0xaa0000, 3000);
		MediaFiles.addImage("Pictures/Holiday", "b.jpg", 40, 40, 0x00aa00, 2000);
		MediaFiles.addImage("Pictures/Holiday", "c.jpg", 40, 40, 0x0000aa, 1000);
		GallerySelectActivity gallery = Robolectric.buildActivity(GallerySelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GallerySelectActivity.class).putExtra("gtype", "tpost")
						.putExtra("loveid", "7")).setup().get();
		GridView albums = (GridView) gallery.findViewById(R.id.album_grid_group);
		waitForItems(albums, 2);
		clickItem(albums, 1);
		GridView pictures = (GridView) gallery.findViewById(R.id.album_grid);
		waitForItems(pictures, 3);
		for (int i = 2; i >= 0; i--) {
			clickItem(pictures, i);
		}
		gallery.findViewById(R.id.btn_ok).performClick();
		final BeautyMainActivity beauty = (BeautyMainActivity) AppRun.launch(BeautyMainActivity.class, AppRun.nextIntent());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) beauty.findViewById(R.id.ImageViewMain)).getDrawable() != null;
			}
		});
		// Idling lets layout run, so the heights and positions below are measured.
		AppRun.idleFor(100);
		// the picture large above the strip of small thumbnails, the edit menu on the screen
		ViewGroup strip = (ViewGroup) beauty.findViewById(R.id.beauty_pic_list);
		View main = beauty.findViewById(R.id.ImageViewMain);
		assertEquals(3, strip.getChildCount());
		// The main picture must be more than twice the strip's height.
		assertTrue(main.getHeight() > 2 * strip.getHeight());
		View menu = beauty.findViewById(R.id.btn_menu_effect);
		int[] at = new int[2];
		menu.getLocationInWindow(at);
		// The effect menu must have a height and end inside the window's bottom edge.
		assertTrue(menu.getHeight() > 0 && at[1] + menu.getHeight() <= beauty.getWindow().getDecorView().getHeight());
		// the last picked (a, first in the strip) is the one edited: its mark shows
		LovesImageView first = (LovesImageView) strip.getChildAt(0);
		assertTrue(first.getChooseBtn().isShown() && first.getChooseBtn().getWidth() > 0);

		first.performLongClick();
		AppRun.idleFor(100);
		assertTrue(first.getDelBtn().isShown() && first.getDelBtn().getWidth() > 0);
		first.getDelBtn().performClick();
		assertEquals(2, strip.getChildCount());
		for (Image image : App.getInstance().getReleaseImages()) {
			// After the delete, each remaining release image must be selected unless it is a. If a
			// is still present, it must not be.
			assertEquals(image.getMdStr(), !MD5.md5(a).equals(image.getMdStr()), image.isSelected());
		}
	}

	@Test
	public void postWithoutAGalleryBehindOpensOneForTheSameCircle() throws Exception {
		String h1 = MediaFiles.addImage("Pictures/Holiday", "h1.jpg", 40, 40, 0xaa0000, 1000);
		// The pick is placed in both shared lists by hand, so the post opens as it would when
		// coming back from the editor.
		Image picked = new Image(1, "h1.jpg", "h1", "image/jpeg", h1, Uri.fromFile(new File(h1)), MD5.md5(h1));
		picked.setSelected(true);
		App.getInstance().getSelectedImageList().add(picked);
		App.getInstance().getReleaseImages().add(picked);
		// the post as Beauty opens it, with no gallery left behind it
		ReleaseActivity release = AppRun.launch(ReleaseActivity.class,
				new Intent().putExtra("loveid", "7").putExtra("actid", "3").putExtra("gallerySelect", "ok"));
		GridView grid = (GridView) release.findViewById(R.id.gridView);
		// One picture plus the add cell at index 1.
		assertEquals(2, grid.getAdapter().getCount());
		clickAddCell(grid, 1);
		Intent toGallery = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), toGallery.getComponent().getClassName());
		assertEquals("7", toGallery.getStringExtra("loveid"));
		// The post passes both the circle id and the actid on to the gallery it opens.
		assertEquals("3", toGallery.getStringExtra("actid"));
		GallerySelectActivity gallery = AppRun.launch(GallerySelectActivity.class, toGallery);
		gallery.findViewById(R.id.btn_ok).performClick();
		assertEquals("7", AppRun.nextIntent().getStringExtra("loveid"));
	}

	@Test
	public void takePhotoTileAddsTheCameraPictureUpToNine() throws Exception {
		// One camera picture gives two items: the take-photo tile and the Camera album.
		MediaFiles.addImage("DCIM/Camera", "c1.jpg", 40, 40, 0x3366cc, 1000);
		GallerySelectActivity gallery = AppRun.launch(GallerySelectActivity.class,
				new Intent().putExtra("gtype", "tpost").putExtra("loveid", "7"));
		GridView albums = (GridView) gallery.findViewById(R.id.album_grid_group);
		waitForItems(albums, 2);
		clickItem(albums, 0);
		Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
		// The capture request is started for a result and is also the next started activity, so it
		// is the only launch.
		assertEquals(capture, shadowOf(gallery).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app writes the photo where it was told
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The Uri given to the camera must map to a scanned file whose name starts with Temp_.
		File photo = MediaFiles.scannedFile(output);
		assertTrue(photo.getName().startsWith("Temp_"));
		// A generated image is copied over that path, as a camera app would write its photo there.
		java.nio.file.Files.copy(new File(MediaFiles.addImage("DCIM/Camera", "shot.jpg", 60, 80, 0x808080, 2000)).toPath(),
				photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
		Intent toBeauty = AppRun.nextIntent();
		assertEquals(BeautyMainActivity.class.getName(), toBeauty.getComponent().getClassName());
		assertEquals("7", toBeauty.getStringExtra("loveid"));
		// The photo goes to the front of both shared lists before the editor opens.
		assertEquals(photo.getAbsolutePath(), App.getInstance().getSelectedImageList().get(0).getPath());
		assertEquals(photo.getAbsolutePath(), App.getInstance().getReleaseImages().get(0).getPath());
		ReleaseActivity release = throughBeauty(toBeauty);
		assertEquals(md5s(photo.getAbsolutePath()), md5s(App.getInstance().getReleaseImages()));
		// The photo plus the add cell.
		assertEquals(2, ((GridView) release.findViewById(R.id.gridView)).getAdapter().getCount());

		// with nine pictures chosen a tenth photo is refused
		while (App.getInstance().getSelectedImageList().size() < 9) {
			App.getInstance().getSelectedImageList().add(new Image());
		}
		clickItem(albums, 0);
		capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(capture, shadowOf(gallery).getNextStartedActivity());
		shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
		// The tenth photo is refused with a toast naming the nine-picture limit, and the list
		// stays at nine.
		assertEquals("最多添加9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, App.getInstance().getSelectedImageList().size());
	}

	@Test
	public void albumPictureOpensFullScreen() throws Exception {
		String p1 = MediaFiles.addImage("Pictures/Holiday", "h1.jpg", 40, 40, 0xaa0000, 1000);
		String p2 = MediaFiles.addImage("Pictures/Holiday", "h2.jpg", 40, 40, 0x00aa00, 2000);
		String p3 = MediaFiles.addImage("Pictures/Holiday", "h3.jpg", 40, 40, 0x0000aa, 3000);
		// The bucket is built from JSON whose images carry only _data paths, in the order p1, p2,
		// p3.
		Bucket bucket = new Gson().fromJson("{\"name\":\"Holiday\",\"images\":[{\"_data\":\"" + p1 + "\"},{\"_data\":\""
				+ p2 + "\"},{\"_data\":\"" + p3 + "\"}]}", Bucket.class);
		// p2 is preselected, so only position 1 should show the tick.
		Image chosen = new Image();
		chosen.setPath(p2);
		App.getInstance().getSelectedImageList().add(chosen);
		BucketDetailActivity detail = AppRun.launch(BucketDetailActivity.class, new Intent().putExtra("bucket", bucket));
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("相册详情"));
		GridView grid = (GridView) detail.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// only the chosen picture is ticked
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.bucket_tick_iv).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.bucket_tick_iv).getVisibility());
		clickItem(grid, 1);
		Intent toViewer = AppRun.nextIntent();
		assertEquals(PictureViewerActivity.class.getName(), toViewer.getComponent().getClassName());
		PictureParams params = (PictureParams) toViewer.getSerializableExtra("PictureParams");
		assertEquals(1, params.getPosition());
		assertEquals(java.util.Arrays.asList("file:///" + p1, "file:///" + p2, "file:///" + p3), params.getImageUrlList());
		PictureViewerActivity viewer = AppRun.launch(PictureViewerActivity.class, toViewer);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		detail.findViewById(R.id.backBtn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void cameraScreenWithoutACameraTakesNoPictureAndLeadsToTheGallery() {
		// The camera screen reads camel-case loveId and actId, while the gallery it opens receives
		// lowercase loveid and actid.
		CameraActivity camera = AppRun.launch(CameraActivity.class, new Intent().putExtra("loveId", "7").putExtra("actId", "3"));
		camera.findViewById(R.id.captrue_img).performClick();
		AppRun.idleFor(100);
		// no picture: the preview stays, the shutter works again, accepting adds nothing
		assertEquals(View.GONE, camera.findViewById(R.id.picture_layout).getVisibility());
		assertTrue(camera.findViewById(R.id.captrue_img).isClickable());
		camera.findViewById(R.id.camera_yes).performClick();
		assertEquals(0, App.getInstance().getSelectedImageList().size());
		// Accepting with nothing taken neither adds a picture nor starts a screen.
		assertNull(shadowOf(camera).getNextStartedActivity());

		camera.findViewById(R.id.btn_gallery).performClick();
		Intent toGallery = AppRun.nextIntent();
		assertEquals(GallerySelectActivity.class.getName(), toGallery.getComponent().getClassName());
		// The gallery is told it was opened from the camera and that it is picking for a post.
		assertTrue(toGallery.getBooleanExtra("fromcamera", false));
		assertEquals("tpost", toGallery.getStringExtra("gtype"));
		assertEquals("7", toGallery.getStringExtra("loveid"));
		assertEquals("3", toGallery.getStringExtra("actid"));
		assertTrue(camera.isFinishing());
	}

	/** Beauty shows the chosen (last) picture; its OK saves it and opens the post. */
	private static ReleaseActivity throughBeauty(Intent toBeauty) {
		// The OK button is pressed only after the main picture has a drawable, so the editor has
		// loaded the chosen picture before it saves.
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

	/**
	 * Polls until the adapter exists and holds exactly count items. A larger count keeps waiting
	 * just as a smaller one does.
	 */
	static void waitForItems(final AdapterView<?> view, final int count) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Builds a new item view with no view to reuse and fires the item click with the adapter's own
	 * id for that position. The short idle lets posted work run before the next check.
	 */
	static void clickItem(AdapterView<?> view, int position) {
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
		AppRun.idleFor(10);
	}

	/**
	 * The click goes to the cell's image_iv view rather than through the grid's item click.
	 */
	private static void clickAddCell(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.findViewById(R.id.image_iv).performClick();
	}

	/**
	 * Hashes each path so the result compares, in order, against the MD5 strings stored on Image
	 * objects.
	 */
	private static List<String> md5s(String... paths) {
		List<String> out = new ArrayList<String>();
		for (String path : paths) {
			out.add(MD5.md5(path));
		}
		return out;
	}

	/**
	 * Reads the MD5 string stored on each Image, in list order. Images built empty contribute
	 * whatever their stored value is.
	 */
	private static List<String> md5s(List<Image> images) {
		List<String> out = new ArrayList<String>();
		for (Image image : images) {
			out.add(image.getMdStr());
		}
		return out;
	}
}
