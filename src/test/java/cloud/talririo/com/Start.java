/*
 * Launches MainActivity once with the login and resource from system properties, waits for the
 * engine's first request or the activity's end, and saves a PNG of the window.
 */
package cloud.talririo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import jni.talririo.com.Engine;
import jni.talririo.com.Sessions;

/**
 * The start command (README): runs the launcher activity under Robolectric on the stand-in
 * engine with -Duser, -Dpassword and -DresId (or -DiboxPath), then writes the window to
 * target/screenshot.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Publishes two resources only when no gateway.properties is present, so one already there
		// is kept.
		if (!new File(Engine.dir(), "gateway.properties").exists())
			Sessions.publish("resource.1=Office desktop", "resource.2=Notepad");
		int resId = Integer.parseInt(System.getProperty("resId", "1"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, Sessions.intent(resId)
				.putExtra(MainActivity.EXTRA_USER, System.getProperty("user", "alice"))
				.putExtra(MainActivity.EXTRA_PASSWORD, System.getProperty("password", "secret"))
				.putExtra(MainActivity.EXTRA_IBOX_PATH, System.getProperty("iboxPath"))).setup().get();
		// The wait ends at the engine's first request or the activity finishing; it is skipped if
		// the activity already ended during setup, for example on a failed login.
		if (!activity.isFinishing())
			Sessions.waitFor(() -> Engine.last() != null && !Engine.last().requests.isEmpty() || activity.isFinishing());

		View window = activity.getWindow().getDecorView();
		// At least 1x1, since a bitmap cannot have a zero width or height when the window was
		// never laid out.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The last toast gives the reason when the activity ended.
		System.out.println("screenshot: " + file.getAbsolutePath() + (activity.isFinishing() ? " (the activity ended: " 
				+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")" : ""));
		Sessions.end();
	}
}
