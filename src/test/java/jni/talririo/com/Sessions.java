package jni.talririo.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloud.talririo.com.MainActivity;

/**
 * Test helpers: the stand-in gateway's configuration, the start as the launcher starts it, and
 * waiting for the session thread's callbacks.
 */
public class Sessions {

	public static void publish(String... lines) throws IOException {
		try (FileWriter out = new FileWriter(new File(Engine.dir(), "gateway.properties"))) {
			for (String line : lines)
				out.write(line + "\n");
		}
	}

	public static Intent intent(int resId) {
		return new Intent().putExtra(MainActivity.EXTRA_USER, "alice").putExtra(MainActivity.EXTRA_PASSWORD, "secret")
				.putExtra(MainActivity.EXTRA_RES_ID, resId);
	}

	public static ActivityController<MainActivity> start(int resId, String iboxPath) {
		return Robolectric.buildActivity(MainActivity.class, intent(resId).putExtra(MainActivity.EXTRA_IBOX_PATH, iboxPath)).setup();
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Ends the remote session with an engine error code, as in a process with no unknown-error text looked up yet. */
	public static void endWithError(Engine.Remote remote, int errorCode) {
		cylanlib.UNKNOWN_ERROR = null;
		synchronized (Engine.class) {
			remote.errorCode = errorCode;
			remote.closed.countDown();
		}
	}

	/** Ends what a test left open in the app's static state. */
	public static void end() {
		CyRemoteView.disconnectAll();
		cylanlib.Logout();
	}
}
