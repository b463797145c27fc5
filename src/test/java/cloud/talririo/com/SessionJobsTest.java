package cloud.talririo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jni.talririo.com.CyRemoteView;
import jni.talririo.com.Engine;
import jni.talririo.com.SessionManager;
import jni.talririo.com.Sessions;
import jni.talririo.com.cylanlib;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	static CyRemoteView view(Activity activity) {
		return (CyRemoteView) activity.findViewById(R.id.remote_view);
	}

	/** The session is up once the start has mapped the drive into it (onLaunch). */
	static Engine.Remote launched(Engine.Remote before) {
		Sessions.waitFor(() -> Engine.last() != before && Engine.last().requests.contains("map ibox"));
		return Engine.last();
	}

	/** The resources' open and close broadcasts, in order. */
	static List<String> broadcasts() {
		List<String> result = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			result.add((CyRemoteView.ACT_PROCESS_OPEN.equals(intent.getAction()) ? "open " : "close ")
					+ intent.getIntExtra(CyRemoteView.PROCESS_KEY, -1));
		return result;
	}

	@Test
	public void desktopFromIboxPath() throws Exception {
		File docs = new File(Engine.drive(), "docs");
		docs.mkdirs();
		new FileWriter(new File(docs, "plan.txt")).append("plan").close();
		new FileWriter(new File(docs, "notes.txt")).append("notes").close();
		MainActivity activity = Sessions.start(0, "/docs/plan.txt").get();
		Engine.Remote remote = launched(null);
		assertTrue(remote.requests.contains("open /docs/plan.txt"));
		// The ibox session is the shared one, not a resource session.
		assertNotNull(CyRemoteView.sIboxConnected);
		assertTrue(CyRemoteView.sConnectedList.isEmpty());

		// A second file opens in the same session.
		view(activity).Connect("/docs/notes.txt");
		Sessions.waitFor(() -> broadcasts().size() == 2);
		assertSame(remote, Engine.last());
		assertTrue(remote.requests.contains("open /docs/notes.txt"));
	}

	@Test
	public void launchOfAProgram() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		Intent intent = Sessions.intent(1).putExtra(MainActivity.EXTRA_PROGRAM, "C:\\Windows\\notepad.exe")
				.putExtra(MainActivity.EXTRA_WORK_DIR, "C:\\Windows");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		Engine.Remote remote = launched(null);
		assertEquals("launch C:\\Windows\\notepad.exe in C:\\Windows", remote.requests.get(0));
		assertEquals(Arrays.asList("open 1"), broadcasts());
	}

	@Test
	public void errorsAndCancel() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		// A resource the gateway does not publish.
		MainActivity missing = Sessions.start(9, null).get();
		Sessions.waitFor(missing::isFinishing);
		assertEquals("Not found.", ShadowToast.getTextOfLatestToast());

		// The gateway session ends under a running desktop.
		MainActivity running = Sessions.start(1, null).get();
		Engine.Remote remote = launched(null);
		cylanlib.Logout();
		Sessions.waitFor(running::isFinishing);
		assertEquals("The administrator logged off the session.", ShadowToast.getTextOfLatestToast());
		// With no gateway session left, the page's next connect fails with the login's error.
		view(running).Connect(running, 1, null);
		Sessions.waitFor(() -> "The gateway session has timed out. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
		// A logoff of the desktop's session ends it the same way.
		ShadowToast.reset();
		MainActivity loggedOff = Sessions.start(1, null).get();
		launched(remote);
		view(loggedOff).ICABChannelRequestSessionLogoff();
		Sessions.waitFor(loggedOff::isFinishing);
		assertEquals("The administrator logged off the session.", ShadowToast.getTextOfLatestToast());
		// An engine error with no text of its own shows the unknown-error text.
		Engine.Remote before = Engine.last();
		MainActivity failed = Sessions.start(1, null).get();
		Sessions.endWithError(launched(before), 77);
		Sessions.waitFor(failed::isFinishing);
		assertEquals("Unknown error.", ShadowToast.getTextOfLatestToast());

		// Cancel before the session is up: the stand-in's connect waits for its lock.
		ActivityController<MainActivity> controller;
		synchronized (Engine.class) {
			controller = Sessions.start(1, null);
			view(controller.get()).cancelConnect();
			assertEquals("Connection canceled.", ShadowToast.getTextOfLatestToast());
			assertTrue(controller.get().isFinishing());
		}
		Sessions.waitFor(() -> view(controller.get()).getICABInstance() != 0);
		assertEquals(0, CyRemoteView.connectedCount());
		assertEquals(Arrays.asList("open 1", "close 1", "open 1", "close 1", "open 1", "close 1"), broadcasts());
	}

	@Test
	public void upkeep() throws Exception {
		Sessions.publish("resource.1=Office desktop", "resource.2=Notepad");
		File debug = new File(RuntimeEnvironment.getApplication().getCacheDir(), "debug.txt");
		File memory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memory.txt");
		cylanlib.SetDebugOutputFile(debug.getPath());
		cylanlib.nativejniSetMemObserFile(memory.getPath());
		ActivityController<MainActivity> first = Sessions.start(1, null);
		CyRemoteView view = view(first.get());
		Engine.Remote remote = launched(null);
		int window = view.mBitmap.getPixel(40, 60);
		// Away from the page the desktop changes, but the view is not painted.
		first.stop();
		view.MinimalAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(window, view.mBitmap.getPixel(40, 60));
		first.restart();
		Sessions.waitFor(() -> view.mBitmap.getPixel(40, 60) != window);
		assertEquals(remote.screen.getPixel(40, 60), view.mBitmap.getPixel(40, 60));

		MainActivity second = Sessions.start(2, null).get();
		Engine.Remote other = launched(remote);
		assertEquals(2, CyRemoteView.connectedCount());
		CyRemoteView.disconnectAll();
		assertTrue(remote.requests.contains("logoff") && other.requests.contains("logoff"));
		Sessions.waitFor(() -> first.get().isFinishing() && second.isFinishing());
		assertEquals(0, CyRemoteView.connectedCount());

		int session = SessionManager.getSession();
		assertEquals(0, cylanlib.Logout());
		assertNull(Engine.user(session));
		// Nothing is left to log out.
		assertEquals(-1, cylanlib.Logout());
		// Each login, connect, disconnect and logout served is a line of the debug file.
		assertEquals(Arrays.asList("login alice", "connect session " + (session - 1) + " resource 1", "login alice",
				"connect session " + session + " resource 2", "disconnect instance " + remote.instance,
				"disconnect instance " + other.instance, "logout session " + session), Files.readAllLines(debug.toPath()));
		List<String> used = Files.readAllLines(memory.toPath());
		assertEquals(4, used.size());
		assertTrue(used.get(3), used.get(3).matches("disconnect instance " + other.instance + ": \\d+ bytes in use"));
	}

	@Test
	public void otherRequestsAndEvents() throws Exception {
		Sessions.publish("resource.1=Office desktop", "resource.1.host=127.0.0.1:3389");
		MainActivity activity = Sessions.start(1, null).get();
		CyRemoteView view = view(activity);
		Engine.Remote remote = launched(null);
		assertEquals(1, view.findResourceIDByIP(remote.instance, 3389, "127.0.0.1"));
		assertEquals(0, view.findResourceIDByIP(remote.instance, 3390, "127.0.0.1"));
		view.ICABSendSign("signed");
		view.MinimalAll();
		view.singleLogin();
		List<String> requests = remote.requests.subList(remote.requests.indexOf("find 127.0.0.1:3389"), remote.requests.size());
		assertEquals(Arrays.asList("find 127.0.0.1:3389", "find 127.0.0.1:3390", "sign signed",
				"minimize all", "single sign-on 1"), requests);

		// No switch: nothing changes; a switch closes the resource and opens it again.
		view.onSwitchProcessBack(0);
		view.onSwitchProcessBack(1);
		Sessions.waitFor(() -> broadcasts().size() == 3);
		// Two windows now: the first close leaves the resource open, the second closes it.
		view.ICABChannelRequestForegroundWinClose();
		view.ICABChannelRequestForegroundWinClose();
		Sessions.waitFor(() -> broadcasts().size() == 4);
		assertEquals(Arrays.asList("open 1", "close 1", "open 1", "close 1"), broadcasts());
		// Opened again, the page's request to close the desk closes its window and so the resource.
		view.onSwitchProcessBack(1);
		view.reqCloseWnd(1);
		Sessions.waitFor(() -> broadcasts().size() == 7);
		assertEquals(Arrays.asList("close 1", "open 1", "close 1"), broadcasts().subList(4, 7));
		// No window left: the session tells the page to go.
		view.ICABCloseAllWnd();
		Sessions.waitFor(activity::isFinishing);
	}
}
