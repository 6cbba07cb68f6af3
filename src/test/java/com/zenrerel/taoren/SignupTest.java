/*
 * Robolectric tests that drive the sign-up screens by clicks and typed text, then check the
 * backend stub's State, the toasts, the dialogs and the intents the screens start. Each test
 * registers a mobile through the SMS-code flow or seeds a member first, then follows on through
 * profile creation or password reset and ends by logging in. AppRun launches screens and polls
 * conditions, and State is always read while holding its own monitor. The avatar tests answer the
 * camera, album and crop intents themselves, resolving media Uris through MediaStoreProvider.
 */
package com.zenrerel.taoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenrerel.stub.BackendServer;
import com.zenrerel.stub.State;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Sign-up and profile creation from the login screen: register, create the profile, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

	/**
	 * Preferences instance taken in setUp after the reset, read once a login has stored the
	 * member's nickname.
	 */
	private PreferenceUtil prefs;

	/**
	 * Runs before each test: the backend starts, any IM session left by an earlier test is logged
	 * out, and stored preferences are cleared.
	 */
	@Before
	public void setUp() {
		AppRun.backend();
		EMChatManager.getInstance().logout(null);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// Fetched after destroy(), so the field reads preferences as they stand after the reset.
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Registers MediaStoreProvider under the media store authority, so the app's media Uris
		// resolve through its rows.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void registerFromLoginAsksForCodeThenOpensProfileCreation() {
		// Opened by clicking the register link on the login screen, which also checks that the
		// link is visible.
		RegisterActivity register = openFromLogin(RegisterActivity.class, R.id.register_tv);
		// Clicked with the phone field still empty, so the expected toast is the missing-number
		// prompt.
		register.findViewById(R.id.phone_num_btn).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

		// Types the number, closes the "sent" dialog and returns the code the backend recorded for
		// this mobile.
		String code = askForCode(register, "13900000001");
		assertNotNull(code);
		// After a successful send the code button stays disabled, so a second request cannot be
		// made from this screen.
		assertFalse(register.findViewById(R.id.phone_num_btn).isEnabled());

		setText(register, R.id.auth_code_et, code);
		setText(register, R.id.password_et, "secret1");
		register.findViewById(R.id.s_iv).performClick();
		Intent next = AppRun.nextIntent();
		assertEquals(CreatePersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(register.isFinishing());
		synchronized (State.get()) {
			// The backend stores the MD5 of the password, so the expected value is hashed the same
			// way.
			assertEquals(MD5.md5("secret1"), State.get().memberByMobile("13900000001").password);
		}
	}

	@Test
	public void registerRefusalsShowTheServersMessage() {
		// Seeds an existing member so the duplicate-number case below has something to collide
		// with.
		BackendServer.createMember("13900000002", "old-pw", "老用户");
		RegisterActivity register = AppRun.launch(RegisterActivity.class, null);
		// A seven-digit number is refused on the screen itself, and the button stays enabled for
		// another try.
		setText(register, R.id.phone_num_et, "1390000");
		register.findViewById(R.id.phone_num_btn).performClick();
		assertEquals("手机号码格式错误", AppRun.toast());
		assertTrue(register.findViewById(R.id.phone_num_btn).isEnabled());

		// Each row holds a mobile, which code to type ("code sent" means the real one, anything
		// else means wrong(code)) and the toast expected. The new number with a wrong code hits
		// the code check, while the existing number gets its code sent and is refused only on
		// submit.
		String[][] cases = { { "13900000003", "wrong code", "手机验证码错误" }, { "13900000002", "code sent", "手机号码已经存在" } };
		for (String[] c : cases) {
			// Cleared so the toast compared below cannot be one left from the previous case.
			ShadowToast.reset();
			// A fresh screen per case, because the code button is disabled after a send.
			register = AppRun.launch(RegisterActivity.class, null);
			String code = askForCode(register, c[0]);
			setText(register, R.id.auth_code_et, c[1].equals("code sent") ? code : wrong(code));
			setText(register, R.id.password_et, "pw");
			register.findViewById(R.id.s_iv).performClick();
			assertEquals(c[2], AppRun.toast());
			// A refusal must neither start the profile screen nor close the register screen.
			assertNull(shadowOf(register).getNextStartedActivity());
			assertFalse(register.isFinishing());
		}
		// The refusals changed nothing: the new number has no member and the existing member keeps
		// its old password.
		synchronized (State.get()) {
			assertNull(State.get().memberByMobile("13900000003"));
			assertEquals(MD5.md5("old-pw"), State.get().memberByMobile("13900000002").password);
		}
	}

	@Test
	public void showPasswordKeepsATextInputOnBothScreens() {
		// Both screens use the same ids for the password field and its toggle, so one loop checks
		// both.
		Class<?>[] screens = { RegisterActivity.class, ForgetActivity.class };
		for (Class<?> cls : screens) {
			Activity screen = AppRun.launch(cls.asSubclass(Activity.class), null);
			EditText password = (EditText) screen.findViewById(R.id.password_et);
			TextView toggle = (TextView) screen.findViewById(R.id.show_password_tx);
			assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
			toggle.performClick();
			assertEquals("隐藏密码", toggle.getText().toString());
			assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
			// Only the class bits are compared, so revealing the password must keep a text-class
			// input (for example not a number class), whatever variation flags are set.
			assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
			toggle.performClick();
			assertEquals("显示密码", toggle.getText().toString());
			assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		}
	}

	@Test
	public void createProfileAfterRegisteringThenLogInWithIt() throws Exception {
		CreatePersonalInfoActivity info = register("13900000010", "pw-10");
		info.findViewById(R.id.okBtn).performClick();
		// With nothing filled in, the avatar is the first field checked.
		assertEquals("请上传图像", ShadowToast.getTextOfLatestToast());

		// avatar from the camera: the camera writes its photo, the system crop writes 600x600 over it
		info.findViewById(R.id.update_head_tv).performClick();
		// The latest dialog is the avatar source chooser opened by the click above.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_camera_btn).performClick();
		Intent capture = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The output Uri is a media content Uri: the app got it from the provider's "scan_file"
		// call, so path() maps its id back to the file.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Acts as the camera by writing a 1200x900 JPEG into that file; the result data is null
		// because the photo travels through the output extra.
		writeJpeg(new File(MediaStoreProvider.path(output)), 1200, 900);
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		// After the capture, the crop must be asked to read the screen's temp file under the cache
		// root.
		answerCrop(info, Uri.fromFile(new File(Constant.LOVES_CACHE_ROOT + "Temp/temp.jpg")));
		String face = uploadedFace(info, "13900000010");

		ShadowToast.reset();
		info.findViewById(R.id.okBtn).performClick();
		// Validation runs avatar, nickname, star sign, city in that order; each click stops at the
		// first missing field.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		setText(info, R.id.nickname_et, "小新");
		info.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择星座", ShadowToast.getTextOfLatestToast());

		// birthday: the date dialog, then the star sign shows
		info.findViewById(R.id.constellation_rl).performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months start at 0, so this is 25 January 1990.
		find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 0, 25);
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the star-sign label is updated before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("水瓶座", ((TextView) info.findViewById(R.id.constellation_tv)).getText().toString());
		info.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

		// city: CitySelect1Activity, a province then one of its cities
		info.findViewById(R.id.city_rl).performClick();
		Intent toCity = shadowOf(info).getNextStartedActivity();
		// The picker is launched with the very intent the profile screen started.
		CitySelect1Activity picker = AppRun.launch(CitySelect1Activity.class, toCity);
		// Picking a province fills the city list, and picking a city finishes the picker with its
		// result.
		clickItem((ListView) picker.findViewById(R.id.province_lv), "浙江省");
		clickItem((ListView) picker.findViewById(R.id.city_lv), "杭州市");
		assertTrue(picker.isFinishing());
		// The picker's result code and data are handed back to the profile screen by hand, as the
		// framework would.
		shadowOf(info).receiveResult(toCity, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("杭州市", ((TextView) info.findViewById(R.id.city_tv)).getText().toString());

		// career: CareerSelectActivity, one chip
		info.findViewById(R.id.career_rl).performClick();
		Intent toCareer = shadowOf(info).getNextStartedActivity();
		CareerSelectActivity careers = AppRun.launch(CareerSelectActivity.class, toCareer);
		((View) findText(careers.findViewById(R.id.other_content_ll), "摄影师").getParent()).performClick();
		assertTrue(careers.isFinishing());
		shadowOf(info).receiveResult(toCareer, shadowOf(careers).getResultCode(), shadowOf(careers).getResultIntent());
		assertEquals("摄影师", ((TextView) info.findViewById(R.id.career_tv)).getText().toString());

		info.findViewById(R.id.radioBtnSexWomen).performClick();
		setText(info, R.id.sign_et, "爱拍照");
		info.findViewById(R.id.okBtn).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(info.isFinishing());
		synchronized (State.get()) {
			State.Member m = State.get().memberByMobile("13900000010");
			assertEquals("小新", m.nickname);
			assertEquals(face, m.face);
			// Choosing the women radio button is stored as sex "2".
			assertEquals("2", m.sex);
			// The birthday is stored as epoch seconds of local midnight; seconds() takes a 1-based
			// month, so 1 here means January.
			assertEquals(String.valueOf(seconds(1990, 1, 25)), m.birthday);
			assertEquals("浙江省", m.province);
			assertEquals("杭州市", m.city);
			assertEquals("摄影师", m.job);
			assertEquals("爱拍照", m.signature);
		}

		// the new member logs in on the login screen
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		logIn(login, "13900000010", "pw-10");
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		// A successful login stores the member's nickname in preferences.
		assertEquals("小新", prefs.getString("SP_LOGIN_USERINFO_FOR_NICKNAME", ""));
		// Lets the IM login that follows the app login finish before the test ends.
		waitForImLogin();
	}

	@Test
	public void albumAvatarMustBeAnImageFileAndIsCroppedThenUploaded() throws Exception {
		CreatePersonalInfoActivity info = register("13900000011", "pw-11");
		File dcim = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		File video = new File(dcim, "VID_1.mp4");
		// The video name holds valid JPEG data, so the rejection below cannot come from the file's
		// content.
		writeJpeg(video, 10, 10);
		File picture = new File(dcim, "IMG_1.jpg");
		writeJpeg(picture, 1600, 1200);
		// Both files become provider rows, and their ids come from the row count.
		Uri[] picks = { MediaStoreProvider.add(video.getPath()), MediaStoreProvider.add(picture.getPath()) };
		for (Uri chosen : picks) {
			// The avatar image opens the same source chooser as the "update head" text.
			info.findViewById(R.id.face_iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn).performClick();
			Intent album = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, album.getAction());
			shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
			// Compared by reference: only the first pick, the video, must be refused with a toast
			// and no crop.
			if (chosen == picks[0]) {
				assertEquals("请选择图片文件", ShadowToast.getTextOfLatestToast());
				// For the picture no check happens here; its crop intent stays queued and
				// answerCrop takes it next.
				assertNull(shadowOf(info).getNextStartedActivity());
			}
		}
		// The crop must read the picture's own file path, found through the row's _data column.
		answerCrop(info, Uri.fromFile(picture));
		uploadedFace(info, "13900000011");
		// the crop went to the screen's own temp file: the album's picture is left as it was
		assertEquals(1600, ImageIO.read(picture).getWidth());
	}

	@Test
	public void albumAvatarWithAnUpperCaseExtensionIsCroppedThenUploaded() throws Exception {
		CreatePersonalInfoActivity info = register("13900000015", "pw-15");
		File picture = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2.JPG");
		writeJpeg(picture, 1600, 1200);
		info.findViewById(R.id.face_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn).performClick();
		Intent album = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(picture.getPath())));
		// The upper-case .JPG name must still pass as an image file and be cropped from its path.
		answerCrop(info, Uri.fromFile(picture));
		uploadedFace(info, "13900000015");
	}

	@Test
	public void albumAvatarWithoutAFilePathIsCroppedFromItsAddress() throws Exception {
		CreatePersonalInfoActivity info = register("13900000016", "pw-16");
		// No provider row maps this Uri to a file path.
		Uri chosen = Uri.parse("content://com.example.cloudphotos/picture/1");
		info.findViewById(R.id.face_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_album_btn).performClick();
		Intent album = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
		// With no path to find, the crop must be given the picked Uri unchanged.
		answerCrop(info, chosen);
		uploadedFace(info, "13900000016");
	}

	@Test
	public void forgotPasswordSetsANewOneForTheLogin() {
		BackendServer.createMember("13900000020", "old-pw", "阿忘");
		// The forgot-password link is clicked only after the "other account" view, and
		// openFromLogin checks that each view is shown before clicking it.
		ForgetActivity forget = openFromLogin(ForgetActivity.class, R.id.login_as_other_ll, R.id.forgetPassword_tv);
		String code = askForCode(forget, "13900000020");
		// A wrong code first: the reset is refused with the code-error toast.
		setText(forget, R.id.auth_code_et, wrong(code));
		setText(forget, R.id.password_et, "new-pw");
		forget.findViewById(R.id.s_iv).performClick();
		assertEquals("手机验证码错误", AppRun.toast());

		setText(forget, R.id.auth_code_et, code);
		// Captured so newDialog waits for the reset dialog instead of accepting one already on
		// screen.
		Dialog before = ShadowDialog.getLatestDialog();
		forget.findViewById(R.id.s_iv).performClick();
		Dialog done = newDialog(before, "您的密码已重置，请用新密码登陆");
		findText(done.getWindow().getDecorView(), "确定").performClick();
		// Confirming the reset dialog closes the forgot-password screen.
		assertTrue(forget.isFinishing());

		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		// Cleared so the toast after the old-password attempt is not one from an earlier step.
		ShadowToast.reset();
		logIn(login, "13900000020", "old-pw");
		assertEquals("密码错误", AppRun.toast());
		logIn(login, "13900000020", "new-pw");
		assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		waitForImLogin();
	}

	// ---------------------------------------------------------------- helpers
	/** registers through the register screen and opens the profile screen it leads to */
	private CreatePersonalInfoActivity register(String mobile, String password) {
		// Launched directly rather than through the login screen.
		RegisterActivity register = AppRun.launch(RegisterActivity.class, null);
		setText(register, R.id.auth_code_et, askForCode(register, mobile));
		setText(register, R.id.password_et, password);
		register.findViewById(R.id.s_iv).performClick();
		// Assumes the submit succeeded: nextIntent must be the profile screen's intent.
		return AppRun.launch(CreatePersonalInfoActivity.class, AppRun.nextIntent());
	}

	/** the system crop: writes a 600x600 picture to its output and answers OK */
	private static void answerCrop(Activity screen, Uri source) throws Exception {
		// Takes the next started intent, so any other activity started after the pick or capture
		// fails the assertion.
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(source, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output is used through its path, so it must be a file Uri; the 600x600 picture is
		// written there before the OK result.
		writeJpeg(new File(out.getPath()), 600, 600);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/**
	 * Waits until the avatar is uploaded and saved as the member's face, then until the image
	 * loader has fetched that URL from the file host and shows it. Returns the face URL.
	 */
	private static String uploadedFace(final CreatePersonalInfoActivity info, final String mobile) throws Exception {
		// A one-element array carries the face URL out of the anonymous Callable.
		final String[] face = new String[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (State.get()) {
					face[0] = State.get().memberByMobile(mobile).face;
				}
				// An empty face means the upload has not been saved to the member yet.
				return face[0].length() > 0;
			}
		});
		// The face must sit on the file host under a key starting with "a", and the failure
		// message shows the value found.
		assertTrue(face[0], face[0].startsWith("http://file.app.example/a"));
		assertTrue(face[0].endsWith(".jpg"));
		// Strips the host prefix, so host + "a12.jpg" gives the key "a12.jpg" that the stub's
		// files map is keyed by.
		String key = face[0].substring("http://file.app.example/".length());
		synchronized (State.get()) {
			assertNotNull(State.get().files.get(key));
		}
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(face[0], ImageLoader.getInstance().getMemoryCache());
				Drawable shown = ((ImageView) info.findViewById(R.id.face_iv)).getDrawable();
				// The ImageView must show the very Bitmap instance cached for this URL, which
				// proves the shown image came through the loader and not from the local crop.
				return !loaded.isEmpty() && shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == loaded.get(0);
			}
		});
		// The loader has also written the fetched file to its disk cache.
		assertTrue(ImageLoader.getInstance().getDiskCache().get(face[0]).isFile());
		return face[0];
	}

	/**
	 * Writes a solid-colour RGB JPEG of the given size, creating any missing parent folders.
	 */
	private static void writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2e, 0x8b, 0x57));
		g.fillRect(0, 0, width, height);
		g.dispose();
		// ImageIO.write returns false when it finds no writer for the format, so the assertion
		// catches an image that was never written.
		assertTrue(ImageIO.write(image, "jpg", file));
	}

	/**
	 * Clicks the first row whose adapter item equals the text, so the items must be the strings
	 * themselves; the row view is built with getView(i, null, list).
	 */
	private static void clickItem(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// A missing item fails the test rather than returning quietly.
		throw new AssertionError("no item " + text);
	}

	/**
	 * Depth-first search in child order that returns the first TextView with exactly this text, or
	 * null; callers click the result without a null check.
	 */
	private static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The same depth-first search as findText, keyed on view type, returning the first match or
	 * null.
	 */
	private static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the login goes on to the IM login; let it finish here rather than in a later test */
	private static void waitForImLogin() {
		// Polls through AppRun.waitFor until the IM client reports a login.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().isLoggedIn();
			}
		});
	}

	/** a code that is not the one sent */
	private static String wrong(String code) {
		// Always returns a code that differs from the given one: "000000", or "111111" when the
		// sent code is "000000".
		return code.equals("000000") ? "111111" : "000000";
	}

	private static void logIn(LoginActivity login, String mobile, String password) {
		setText(login, R.id.mobileEt, mobile);
		setText(login, R.id.passwordEt, password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Epoch seconds at local midnight of a 1-based date; clear() zeroes the time fields, and the
	 * month is shifted to Calendar's 0-based form.
	 */
	private static long seconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * The device's media store, as the camera and album reach it: "scan_file" turns a file into a
	 * content Uri (Android does this to a camera's file output for apps targeting below API 30),
	 * and a row answers its file path (_data).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Maps a row id to a file path. The map is static, so the provider instance and the static
		 * helpers share it, and nothing removes a row, so ids keep counting up.
		 */
		private static final Map<String, String> rows = new HashMap<String, String>();

		/**
		 * Looks the id up from the Uri's last path segment; an unknown id gives null.
		 */
		static synchronized String path(Uri uri) {
			return rows.get(uri.getLastPathSegment());
		}

		static synchronized Uri add(String path) {
			// Ids are the row count plus one, which stays unique because rows are never removed;
			// the first add on an empty map returns the external images Uri with "1" appended.
			String id = String.valueOf(rows.size() + 1);
			rows.put(id, path);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Answers only the _data column whatever projection is asked for; an unknown id gives
			// an empty cursor instead of null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			String path = rows.get(uri.getLastPathSegment());
			if (path != null) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/jpeg, the video's row included.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes through the resolver are not kept; rows are added only through add() and
			// "scan_file".
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}


	/** clicks through the login screen's visible views and opens the screen it starts */
	private <T extends Activity> T openFromLogin(Class<T> cls, int... clicks) {
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("tid", ""));
		for (int id : clicks) {
			// The view must be visible before it is clicked, so a control that is hidden on the
			// login screen fails here.
			assertTrue(login.findViewById(id).isShown());
			login.findViewById(id).performClick();
		}
		// The intent started by the last click must name the expected screen, which is then
		// launched with it.
		Intent intent = AppRun.nextIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppRun.launch(cls, intent);
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** waits for a dialog newer than before to show this text */
	private static Dialog newDialog(final Dialog before, final String text) {
		// Accepts only a dialog that is newer than before, is showing and contains the text, so a
		// stale dialog with the same text cannot pass.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d != before && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** asks for an SMS code on the register/forget screen, closes the "sent" dialog, returns the code sent */
	private static String askForCode(Activity screen, String mobile) {
		// Taken before the click, so an earlier "sent" dialog is not mistaken for this one.
		Dialog before = ShadowDialog.getLatestDialog();
		setText(screen, R.id.phone_num_et, mobile);
		screen.findViewById(R.id.phone_num_btn).performClick();
		Dialog sent = newDialog(before, "验证码已成功发送至您的手机");
		findText(sent.getWindow().getDecorView(), "确定").performClick();
		// Pressing confirm must close the dialog.
		assertFalse(sent.isShowing());
		// The code is read from the backend stub for this mobile rather than from the screen.
		return BackendServer.smsCode(mobile);
	}
}
