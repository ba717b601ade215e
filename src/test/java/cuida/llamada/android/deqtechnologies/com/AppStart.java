/*
 * Starts the whole app under Robolectric and saves a picture of each tab. It fills the call log
 * with two outgoing calls, resolves whichever activity the package declares as its launcher, and
 * creates it. For each of the four tabs it switches tab, lets the main looper run, and draws the
 * window's decor view into a PNG named by tab index and tag.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, in Robolectric (its host here): the system's call log and
 * contacts played by the stand-ins, the manifest's launcher activity, each of its four tabs shown
 * and drawn to target/screens/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.providers();
		long now = System.currentTimeMillis();
		// Two calls of 95 s and 40 s, made one and two hours ago, give the usage screens something
		// to show.
		Host.call("5512345678", now - 3600000L, 95, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5587654321", now - 7200000L, 40, CallLog.Calls.OUTGOING_TYPE);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the launcher through the package manager follows the manifest, so this code
		// needs no change if the manifest names another activity.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		Activity app = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
		TabHost tabs = app.findViewById(android.R.id.tabhost);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			// A condition that never holds makes await run all 200 rounds of 25 ms, about 5 s.
			// This lets work a tab starts in the background finish before the screen is drawn.
			Host.await(() -> false);
			View screen = app.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			String tag = tabs.getCurrentTabTag();
			// try-with-resources closes the file even if compress fails. PNG is lossless, so the
			// quality value 100 has no effect.
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + tag + ".png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Pestaña " + tag + ": " + new File(dir, i + "-" + tag + ".png"));
		}
	}
}
