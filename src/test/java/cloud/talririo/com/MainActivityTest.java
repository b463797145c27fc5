/*
 * Robolectric tests of MainActivity against the engine driven through Sessions. One opens a
 * published resource and checks the view's instance, drawn bitmap and open broadcast, then
 * disconnects; the other checks that an empty password ends the activity with its toast.
 */
package cloud.talririo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jni.talririo.com.CyRemoteView;
import jni.talririo.com.Engine;
import jni.talririo.com.Sessions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Ends the sessions after each test so none carries into the next.
	 */
	@After
	public void tearDown() {
		Sessions.end();
	}

	@Test
	public void sessionOnPublishedResource() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		ActivityController<MainActivity> controller = Sessions.start(1, null);
		MainActivity activity = controller.get();
		final CyRemoteView view = (CyRemoteView) activity.findViewById(R.id.remote_view);
		// The drive mapping is the request that marks the session as up.
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().requests.contains("map ibox"));
		Engine.Remote remote = Engine.last();
		assertEquals(remote.instance, view.getICABInstance());
		assertTrue(view.isShown());
		// The desktop with the resource's window reached the view's bitmap.
		assertEquals(Bitmap.Config.ARGB_8888, view.mBitmap.getConfig());
		// A nonzero pixel shows the remote screen was copied into the bitmap.
		assertTrue(view.mBitmap.getPixel(40, 60) != 0);
		// The first broadcast is the open of resource 1, its id carried in PROCESS_KEY.
		Intent open = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(CyRemoteView.ACT_PROCESS_OPEN, open.getAction());
		assertEquals(1, open.getIntExtra(CyRemoteView.PROCESS_KEY, 0));

		view.disconnect();
		Sessions.waitFor(() -> activity.isFinishing());
		assertEquals(0, CyRemoteView.connectedCount());
	}

	@Test
	public void emptyPasswordStopsAtLogin() throws Exception {
		// Another user's page is open; the failed login's text is still its own.
		Sessions.publish("resource.1=Office desktop");
		Sessions.start(1, null);
		Intent intent = new Intent().putExtra(MainActivity.EXTRA_USER, "alice").putExtra(MainActivity.EXTRA_PASSWORD, "");
		// setup runs the whole lifecycle, so the login check has already finished the activity
		// when this returns.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("The user name or password is empty.", ShadowToast.getTextOfLatestToast());
	}
}
