/*
 * Runs the picture editors with real graphics, through Robolectric's native mode. setUp writes an
 * 80×60 JPEG of a single colour, makes it the only selected image, launches BeautyMainActivity
 * with loveid "7", and waits until the picture shows and its first history file is complete. Each
 * test opens an editor through openEditor, which checks the started-for-result intent and builds
 * the editor from it, then drives the editor; backToBeauty hands the editor's result back to
 * Beauty and returns the new bitmap it shows. post presses Beauty's OK and decodes the file saved
 * for ReleaseActivity. Colours are compared with a tolerance of under 12 per channel, so that
 * small shifts from JPEG still match.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.widgets.ViewEditCut;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.effectimage.photoEdit.CropActivity;
import com.zenrerel.effectimage.photoEdit.DeclarationActivity;
import com.zenrerel.effectimage.photoEdit.FrameActivity;
import com.zenrerel.effectimage.photoEdit.ImageFilterActivity;
import com.zenrerel.effectimage.photoEdit.WordEditActivity;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/** Editing a picked picture: crop, frame, sticker, text, filter; the edit is the one posted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

	/**
	 * The RGB colour the whole picked picture is filled with; close looks only at red, green and
	 * blue, so the missing alpha byte does not matter.
	 */
	private static final int PHOTO = 0x2050a0;

	/**
	 * The Beauty screen launched in setUp; each editor reports back to it and post reads from it.
	 */
	private BeautyMainActivity beauty;

	@Before
	public void setUp() throws Exception {
		// (no backend here: this class runs in Robolectric's native-graphics sandbox, apart from the
		// one that started the backend stand-in, and no screen of it makes a request)
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// A fresh preferences instance is made again after destroy, before any activity starts.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Activities left in CacheActivity's list from an earlier test are dropped.
		CacheActivity.activityList.clear();
		// one picture picked in the gallery, which then opens Beauty with the circle's id
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.jpg");
		MediaFiles.writeJpeg(file, 80, 60, PHOTO);
		String path = file.getAbsolutePath();
		// The Image carries both the file's path and its Uri, with the MD5 of the path as the last
		// argument.
		Image image = new Image(1, "picked.jpg", "picked", "image/jpeg", path, Uri.fromFile(file), MD5.md5(path));
		image.setSelected(true);
		App.getInstance().getSelectedImageList().add(image);
		// the picture is shown and its edit history started
		// (the history folder is fixed when CacheManager is first loaded in this JVM)
		java.lang.reflect.Field temp = CacheManager.class.getDeclaredField("TEMP_PATH");
		temp.setAccessible(true);
		// The first history file is deleted, so the wait below sees the one this launch writes and
		// not one left from an earlier test.
		final File history = new File(temp.get(null) + "orgimg0");
		history.delete();
		beauty = AppRun.launch(BeautyMainActivity.class, new Intent().putExtra("loveid", "7"));
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 80 × 60 × 4 = 19200 bytes, four bytes for each pixel of the picture.
				return shown() != null && history.length() == 80 * 60 * 4;
			}
		});
	}

	@Test
	public void cropKeepsTheChosenPartAndThePostGetsIt() throws Exception {
		final CropActivity crop = (CropActivity) openEditor(R.id.btn_menu_crop, CropActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewEditCut) crop.findViewById(R.id.ImageViewMain)).getOrignalBitmap() != null;
			}
		});
		// A 1:1 crop of the 80×60 picture keeps 60×60.
		crop.findViewById(R.id.btn_1_1).performClick();
		crop.findViewById(R.id.btn_ok).performClick();
		Bitmap edited = backToBeauty(crop);
		assertEquals(60, edited.getWidth());
		assertEquals(60, edited.getHeight());
		// The centre pixel still has the picture's colour, so the crop kept a part of the picture
		// itself.
		assertClose(PHOTO, edited.getPixel(30, 30));

		// The posted file has the cropped size as well.
		Bitmap posted = post();
		assertEquals(60, posted.getWidth());
		assertEquals(60, posted.getHeight());
	}

	/**
	 * Applies a frame, a sticker, a word, a caption and a filter in turn; each result must differ
	 * from the one before it, and the last is the one posted.
	 */
	@Test
	public void frameStickerTextAndFilterEachComeBackAndTheLastIsPosted() throws Exception {
		// a frame: its border over the picture's edge, the picture inside
		final FrameActivity frame = (FrameActivity) openEditor(R.id.btn_menu_frame, FrameActivity.class);
		final AdapterView<?> frames = (AdapterView<?>) frame.findViewById(R.id.effect_listview);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The frame list holds 14 frames, and the picture has to be loaded before one is
				// applied.
				return frames.getAdapter().getCount() == 14 && ((ImageView) frame.findViewById(R.id.image)).getDrawable() != null;
			}
		});
		clickItem(frames, 0);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two children in screenLayout show that the chosen frame is in place over the
				// picture.
				return ((android.view.ViewGroup) frame.findViewById(R.id.screenLayout)).getChildCount() == 2;
			}
		});
		frame.findViewById(R.id.btn_ok).performClick();
		Bitmap framed = backToBeauty(frame);
		// The corner pixel is covered by the frame while the centre keeps the picture's colour.
		assertNotClose(PHOTO, framed.getPixel(1, 1));
		assertClose(PHOTO, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
		// base counts the pixels still in the picture's colour; the sticker and the word must each
		// lower it.
		int base = colourCount(framed, PHOTO);

		// a sticker
		final DeclarationActivity sticker = (DeclarationActivity) openEditor(R.id.btn_menu_declare, DeclarationActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) sticker.findViewById(R.id.image)).getDrawable() != null;
			}
		});
		clickItem((AdapterView<?>) sticker.findViewById(R.id.effect_listview), 0);
		sticker.findViewById(R.id.btn_ok).performClick();
		Bitmap stuck = backToBeauty(sticker);
		// The sticker keeps the framed width.
		assertEquals(framed.getWidth(), stuck.getWidth());
		assertTrue(colourCount(stuck, PHOTO) < base);
		base = colourCount(stuck, PHOTO);

		// a word on the picture
		final WordEditActivity word = (WordEditActivity) openEditor(R.id.btn_menu_word, WordEditActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) word.findViewById(R.id.image)).getDrawable() != null;
			}
		});
		((EditText) word.findViewById(R.id.word_input)).setText("Hello 你好");
		word.findViewById(R.id.word_add).performClick();
		// The word needs a short while on the looper after it is added, before OK saves it.
		AppRun.idleFor(100);
		word.findViewById(R.id.btn_ok).performClick();
		Bitmap worded = backToBeauty(word);
		// The message shows both counts if the word covered nothing.
		assertTrue(colourCount(worded, PHOTO) + " of " + base, colourCount(worded, PHOTO) < base);

		// picture with words: a caption below the picture
		final PicWithWord caption = (PicWithWord) openEditor(R.id.btn_menu_pww, PicWithWord.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) caption.findViewById(R.id.pww_image)).getDrawable() != null;
			}
		});
		((EditText) caption.findViewById(R.id.pww_input)).setText("今天天气真好");
		caption.findViewById(R.id.btn_ok).performClick();
		Bitmap captioned = backToBeauty(caption);
		// The caption keeps the width and adds height below the picture.
		assertEquals(worded.getWidth(), captioned.getWidth());
		assertTrue(captioned.getWidth() + "x" + captioned.getHeight() + " after " + worded.getWidth() + "x" + worded.getHeight(), captioned.getHeight() > worded.getHeight());

		// a filter
		final ImageFilterActivity filter = (ImageFilterActivity) openEditor(R.id.btn_menu_effect, ImageFilterActivity.class);
		final AdapterView<?> effects = (AdapterView<?>) filter.findViewById(R.id.effect_listview);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) filter.findViewById(R.id.gpuimage)).getDrawable() != null;
			}
		});
		// Filter 9 is applied.
		clickItem(effects, 9);
		filter.findViewById(R.id.btn_ok).performClick();
		Bitmap filtered = backToBeauty(filter);
		// y is taken as half the height before the caption, so the point sampled lies in the
		// picture and not in the caption strip below it.
		int x = filtered.getWidth() / 2, y = worded.getHeight() / 2;
		// The filter changes the colour at that point.
		assertNotClose(captioned.getPixel(x, y), filtered.getPixel(x, y));

		Bitmap posted = post();
		assertEquals(filtered.getWidth(), posted.getWidth());
		assertEquals(filtered.getHeight(), posted.getHeight());
		// The posted file matches the last edit's size and colour.
		assertClose(filtered.getPixel(x, y), posted.getPixel(x, y));
	}

	/**
	 * Leaving the crop editor with back returns RESULT_CANCELED; Beauty keeps the very same
	 * bitmap, and the post is still 80×60.
	 */
	@Test
	public void leavingAnEditorKeepsThePicture() throws Exception {
		Bitmap before = shown();
		final CropActivity crop = (CropActivity) openEditor(R.id.btn_menu_crop, CropActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewEditCut) crop.findViewById(R.id.ImageViewMain)).getOrignalBitmap() != null;
			}
		});
		crop.findViewById(R.id.btn_1_1).performClick();
		crop.findViewById(R.id.btn_back).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		shadowOf(beauty).receiveResult(editorIntent, Activity.RESULT_CANCELED, null);
		AppRun.idleFor(500);
		// Bitmap does not override equals, so this checks that Beauty still shows the same bitmap
		// object.
		assertEquals(before, shown());
		Bitmap posted = post();
		assertEquals(80, posted.getWidth());
		assertEquals(60, posted.getHeight());
	}

	/**
	 * The intent of the editor last opened, used to deliver that editor's result back to Beauty.
	 */
	private Intent editorIntent;

	private Activity openEditor(int menu, Class<? extends Activity> editor) {
		beauty.findViewById(menu).performClick();
		// Both started-activity queues are read, so that the editor intent is gone from each of
		// them before post reads the next one.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(beauty).getNextStartedActivityForResult();
		assertEquals(started.intent, shadowOf(beauty).getNextStartedActivity());
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		// Every editor is started with request code 1.
		assertEquals(1, started.requestCode);
		editorIntent = started.intent;
		// setup runs the editor through create, start and resume, as a started activity would be.
		return Robolectric.buildActivity(editor, started.intent).setup().get();
	}

	/** The editor saves and closes with OK; Beauty reloads and shows the edit. */
	private Bitmap backToBeauty(final Activity editor) {
		// Each check moves the looper on by 20 ms so the editor's saving work can run, until the
		// editor finishes itself.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AppRun.idleFor(20);
				return editor.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The bitmap shown before is kept so the wait below can tell when Beauty has loaded the
		// edit.
		final Bitmap before = shown();
		shadowOf(beauty).receiveResult(editorIntent, Activity.RESULT_OK, null);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The comparison is by identity, so only a newly loaded bitmap ends the wait.
				return shown() != before;
			}
		});
		return shown();
	}

	/** Beauty's OK: the post opens with the shown picture saved as the one to send. */
	private Bitmap post() throws Exception {
		beauty.findViewById(R.id.btn_ok).performClick();
		Intent toRelease = AppRun.nextIntent();
		assertEquals(ReleaseActivity.class.getName(), toRelease.getComponent().getClassName());
		assertEquals("7", toRelease.getStringExtra("loveid"));
		// Exactly one release image is expected, the saved picture.
		assertEquals(1, App.getInstance().getReleaseImages().size());
		String path = App.getInstance().getReleaseImages().get(0).getPath();
		// The path must lie under a releaseTemp folder.
		assertTrue(path, path.contains("/releaseTemp/"));
		FileInputStream in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	private Bitmap shown() {
		ImageView view = (ImageView) beauty.findViewById(R.id.ImageViewMain);
		// Gives null when the view holds no bitmap drawable, which is how callers see that nothing
		// is shown yet.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// A new item view is built for the position and passed to performItemClick, which calls
		// the adapter view's item listener.
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
		AppRun.idleFor(10);
	}

	/**
	 * Counts the pixels within tolerance of rgb; an 80×60 bitmap gives at most 4800.
	 */
	private static int colourCount(Bitmap bitmap, int rgb) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (close(rgb, bitmap.getPixel(x, y))) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Each channel must differ by less than 12; for example 0x2050a0 against 0x2a5aa0 differs by
	 * 10, 10 and 0, so the two count as close.
	 */
	private static boolean close(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	private static void assertClose(int expected, int actual) {
		assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), close(expected, actual));
	}

	private static void assertNotClose(int expected, int actual) {
		// Fails when close gives true, that is, when the two colours are within tolerance.
		assertNotEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), true, close(expected, actual));
	}
}
