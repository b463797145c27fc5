/*
 * Robolectric tests of the remote view's window list. open() starts a session whose first page
 * runs a program, then installs a listener that logs each callback as a string in mEvents and
 * keeps each listed window in mApps. list() asks the view for the list and waits until "finish"
 * has been logged. windowList checks the order of the list, each window's geometry and flags, and
 * the thumbnail that lands in the bitmap cache and on disk. activateAndClose checks that an
 * activated window comes first in the next listing, and that closing a window drops it from the
 * list and deletes its thumbnail file.
 */
package cloud.talririo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jni.talririo.com.CyRemoteView;
import jni.talririo.com.Engine;
import jni.talririo.com.IcabAppInfo;
import jni.talririo.com.Sessions;

@RunWith(RobolectricTestRunner.class)
public class WndListTest {
	/**
	 * Never cleared by list(), whose wait looks for "finish" anywhere in it: a stale "finish" from
	 * an earlier listing would end the next wait at once, so tests clear it before a listing they
	 * compare.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	private final List<IcabAppInfo> mApps = new ArrayList<IcabAppInfo>();
	private CyRemoteView mView;
	private Engine.Remote mRemote;

	@After
	public void tearDown() {
		Sessions.end();
	}

	/** Two programs in one session: the first page starts notepad, the second the resource's desktop. */
	private void open() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		Intent intent = Sessions.intent(1).putExtra(MainActivity.EXTRA_PROGRAM, "C:\\Windows\\notepad.exe")
				.putExtra(MainActivity.EXTRA_WORK_DIR, "C:\\Windows");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The fake remote whose screen size gives the desktop window's expected rectangle.
		mRemote = SessionJobsTest.launched(null);
		mView = SessionJobsTest.view(Sessions.start(1, null).get());
		Sessions.waitFor(() -> SessionJobsTest.broadcasts().size() == 2);
		// Installed only after the session is up and its broadcasts are in, so the log holds
		// listing events alone.
		mView.onIcabAppListener = new CyRemoteView.OnIcabAppListener() {
			public void onStart() {
				mEvents.add("start");
			}

			public void callBack(IcabAppInfo appInfo) {
				mEvents.add(appInfo.appName);
				mApps.add(appInfo);
			}

			public void onFinish() {
				mEvents.add("finish");
			}

			public void onClose(IcabAppInfo appInfo) {
				mEvents.add("close " + appInfo.appName);
			}

			public void onActive(IcabAppInfo appInfo) {
				mEvents.add("active " + appInfo.appName);
			}
		};
	}

	private void list() {
		mApps.clear();
		mView.ShowWndList(null);
		Sessions.waitFor(() -> mEvents.contains("finish"));
	}

	@Test
	public void windowList() throws Exception {
		open();
		// Thumbnail size that the cached image is checked against below.
		mView.thumbWidth = 32;
		mView.thumbHeight = 24;
		list();
		assertEquals(Arrays.asList("start", "Office desktop", "notepad.exe", "finish"), mEvents);
		IcabAppInfo desktop = mApps.get(0);
		IcabAppInfo notepad = mApps.get(1);
		int width = mRemote.screen.getWidth() / 2;
		int height = mRemote.screen.getHeight() / 2;
		// The desktop window sits at (50, 50) and spans half the screen; on a 1024x768 screen that
		// gives (50, 50, 562, 434).
		assertEquals(new Rect(50, 50, 50 + width, 50 + height), new Rect(desktop.left, desktop.top, desktop.right, desktop.bottom));
		assertEquals(Arrays.asList(1, 0), Arrays.asList(desktop.rectflag, notepad.rectflag));
		assertEquals(Arrays.asList(1, 1), Arrays.asList(desktop.nResID, notepad.nResID));
		assertNotEquals(desktop.apphandle, notepad.apphandle);
		// The first window's thumbnail: no desktop snapshot, so the default image at the thumbnail size.
		Bitmap thumb = CyRemoteView.bitmapCache.get(desktop.toString()).get();
		assertEquals(Arrays.asList(32, 24), Arrays.asList(thumb.getWidth(), thumb.getHeight()));
		// The thumbnail file is written after the cache entry, so its appearance is polled rather
		// than asserted.
		Sessions.waitFor(() -> new File(CyRemoteView.thumbsCacheDir(), desktop.toString()).exists());

		// A list too short for its header still ends the listing.
		mEvents.clear();
		// Called directly with a three-byte list and no listing request before it.
		mView.jniShowPWndlist(new byte[] { 1, 0, 50 }, 0x01, 1);
		// The end of the listing is posted to the main looper; idling it delivers "finish" before
		// the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("finish"), mEvents);
	}

	@Test
	public void activateAndClose() throws Exception {
		open();
		list();
		IcabAppInfo notepad = mApps.get(1);
		// No thumbnail size set: the default image keeps its own size, whatever windowList asked.
		assertEquals(64, CyRemoteView.bitmapCache.get(mApps.get(0).toString()).get().getWidth());
		mEvents.clear();
		// Activation is logged at once, before the next listing starts, and notepad then comes
		// first in that listing.
		mView.openIcabApp(notepad);
		list();
		assertEquals(Arrays.asList("active notepad.exe", "start", "notepad.exe", "Office desktop", "finish"), mEvents);
		// After activation, index 0 of the new listing is notepad, so this is notepad's thumbnail.
		File thumb = new File(CyRemoteView.thumbsCacheDir(), mApps.get(0).toString());
		Sessions.waitFor(thumb::exists);

		mEvents.clear();
		mView.closeIcabApp(mApps.get(0));
		// Closing removes the thumbnail file straight away, with no wait.
		assertFalse(thumb.exists());
		list();
		assertEquals(Arrays.asList("close notepad.exe", "start", "Office desktop", "finish"), mEvents);
	}
}
