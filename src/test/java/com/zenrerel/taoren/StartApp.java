/*
 * Starts the app the way a launcher does under Robolectric. It brings up the backend, resolves and
 * launches the package's launcher activity, and lets the splash delay pass. It then follows the
 * next started activity if there is one, prints that screen's class and texts, and draws its decor
 * view to a PNG file.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start here (mvn -q test -Pstart): the backend stand-in, then the manifest's LAUNCHER
 * activity; the splash timer runs and the screen reached is printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first launcher match in this package is taken.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity screen = AppRun.launch(cls, main);
		System.out.println("started: " + screen.getClass().getName());
		// 3.5 seconds of looper time for the splash timer. Any activity the timer starts is picked
		// up through AppRun.next.
		AppRun.idleFor(3500);
		Activity next = AppRun.next();
		if (next != null) {
			screen = next;
		}
		AppRun.idleFor(500);
		View root = screen.getWindow().getDecorView();
		System.out.println("screen reached: " + screen.getClass().getName());
		System.out.println("texts: " + AppRun.texts(root));
		// The size falls back to 480 by 800 when the view has not been laid out, because a bitmap
		// cannot have zero size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
