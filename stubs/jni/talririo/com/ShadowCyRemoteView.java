// Stand-in for libcycloudjni, the maker's native engine, which cannot be had here (see Engine.java and README).
package jni.talririo.com;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the remote session calls of libcycloudjni (see Engine).
 */
@Implements(CyRemoteView.class)
public class ShadowCyRemoteView extends ShadowViewGroup {

	private CyRemoteView view() {
		return (CyRemoteView) realView;
	}

	@Implementation
	protected int[] nativeICABConnect(int session, int resID, int width, int height, int screenwidth, int screenheight,
			int fullScreen, int useDynamic, String path, int rdpSound, int imageQuality) {
		return Engine.connect(view(), session, resID, false, width > 0 ? width : screenwidth, height > 0 ? height : screenheight);
	}

	@Implementation
	protected int[] nativeICABConnectIBOX(int session, int width, int height, int screenWidth, int screenHeight,
			int fullScreen, int dynamic, String path) {
		return Engine.connect(view(), session, 0, true, width > 0 ? width : screenWidth, height > 0 ? height : screenHeight);
	}

	@Implementation
	protected int nativeICABProcess(int instance) {
		return Engine.process(instance);
	}

	@Implementation
	protected static void nativeICABDisconnect(int instance) {
		Engine.disconnect(instance);
	}

	@Implementation
	protected int nativeICABGetErrorCode(int instance) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? 0 : remote.errorCode;
	}

	@Implementation
	protected String nativeICABGetErrorString(int param) {
		return Engine.errorName("ERRINFO_", param);
	}

	// ---- the screen ----

	@Implementation
	protected void nativeICABSetScreenBuffer(int instance, Bitmap bitmap) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			remote.buffer = bitmap;
	}

	@Implementation
	protected void nativeICABCopyPixels(int instance, Bitmap bitmap, int x, int y, int width, int height) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			Engine.copyPixels(remote, bitmap, x, y, width, height);
	}

	@Implementation
	protected void nativeICABStopPaint() {
		paint(view().getICABInstance(), false);
	}

	@Implementation
	protected void nativeICABSendSupressOutput(int instance) {
		paint(instance, false);
	}

	@Implementation
	protected void nativeICABSendResumeOutput(int instance) {
		paint(instance, true);
	}

	@Implementation
	protected void nativeICABSendRefreshRequest(int instance) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			Engine.redraw(remote);
	}

	private static void paint(int instance, boolean painting) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			remote.painting = painting;
	}

	// ---- input ----

	@Implementation
	protected void nativeICABSendMouse(int instance, int flags, int x, int y) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			Engine.mouse(remote, flags, x, y);
	}

	@Implementation
	protected void nativeICABSendKeyboard(int instance, int flags, int scanCode) {
		input(instance, String.format("key %04x %d", flags, scanCode));
	}

	@Implementation
	protected void nativeICABSendUnicode(int instance, short param) {
		input(instance, "unicode " + (char) param);
	}

	@Implementation
	protected void nativeICABHScroll(int instance, int x, int y, int distance) {
		input(instance, "hscroll " + distance);
	}

	@Implementation
	protected int[] nativeICABScancodeForAscii(char asciiData) {
		return Engine.scancode(asciiData);
	}

	private static void input(int instance, String event) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			remote.input.add(event);
	}

	static void request(int instance, String request) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			remote.requests.add(request);
	}

	// ---- resources and windows ----

	@Implementation
	protected int nativeICABLaunchResourceQuery(int instance, int appid, int scrwidth, int scrheight, int bpp, int styleflag) {
		Engine.Remote remote = Engine.remote(instance);
		return remote != null && Engine.hasResource(remote, appid) ? 0 : -1;
	}

	@Implementation
	protected int nativeICABChannelRequestLaunch(int instance, short launchID, int launchNo) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? Engine.status("ERR_INVALID_SESSION") : Engine.launch(remote, launchNo);
	}

	@Implementation
	protected int nativeICABChannelRequestLaunchTo(int instance, short launchid, int resID,
			String workingdir0, String program0, String workingdir1, String program1,
			String workingdir2, String program2, String workingdir3, String program3) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote == null)
			return Engine.status("ERR_INVALID_SESSION");
		String[][] launches = { { workingdir0, program0 }, { workingdir1, program1 }, { workingdir2, program2 }, { workingdir3, program3 } };
		for (String[] launch : launches) {
			if (launch[1] == null || launch[1].isEmpty())
				continue;
			remote.requests.add("launch " + launch[1] + " in " + launch[0]);
			Engine.open(remote, resID, new File(launch[1].replace('\\', '/')).getName(), 0);
		}
		return 0;
	}

	@Implementation
	protected int nativeICABOpenIbox(int instance, String iboxPath) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote == null)
			return Engine.status("ERR_INVALID_SESSION");
		remote.requests.add("open " + iboxPath);
		return Engine.openIbox(remote, iboxPath);
	}

	@Implementation
	protected int nativeICABRequestWinList(int instance, int resId) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? Engine.status("ERR_INVALID_SESSION") : Engine.requestWinList(remote, resId);
	}

	@Implementation
	protected int nativeICABActiveWnd(int instance, int appParhandle, int apphandle) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? Engine.status("ERR_INVALID_SESSION") : Engine.window(remote, appParhandle, apphandle, false);
	}

	@Implementation
	protected int nativeICABCloseWnd(int instance, int appParhandle, int apphandle) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? Engine.status("ERR_INVALID_SESSION") : Engine.window(remote, appParhandle, apphandle, true);
	}

	@Implementation
	protected int nativeICABCloseAllWnd(int instance) {
		Engine.Remote remote = Engine.remote(instance);
		return remote == null ? Engine.status("ERR_INVALID_SESSION") : Engine.closeAll(remote);
	}

	@Implementation
	protected void nativeICABChannelRequestMinimalAll(int instance) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote == null)
			return;
		remote.requests.add("minimize all");
		synchronized (remote) {
			for (Engine.Window window : remote.windows)
				window.minimized = true;
		}
		Engine.redraw(remote);
	}

	/** The top window is closed. */
	@Implementation
	protected void nativeICABChannelRequestForegroundWinClose(int instance) {
		Engine.Remote remote = Engine.remote(instance);
		if (remote == null)
			return;
		remote.requests.add("close foreground");
		Engine.Window top;
		synchronized (remote) {
			top = remote.windows.isEmpty() ? null : remote.windows.get(remote.windows.size() - 1);
		}
		if (top != null)
			Engine.window(remote, top.parent, top.handle, true);
	}

	@Implementation
	protected void nativeICABChannelCloseCurDesk(int instance) {
		request(instance, "close desk");
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			Engine.closeDesk(remote);
	}

	@Implementation
	protected void nativeICABChannelRequestSingleSignOn(int instance, int i) {
		request(instance, "single sign-on " + i);
	}

	@Implementation
	protected static void nativeICABSendSign(int instance, String signData) {
		request(instance, "sign " + signData);
	}

	/** Resources published with a line resource.ID.host=ip:port. */
	@Implementation
	protected int nativeICABFindResourceIDbyHostIP(int instance, int port, String ip) {
		request(instance, "find " + ip + ":" + port);
		for (Map.Entry<Integer, String> resource : Engine.resources().entrySet()) {
			if ((ip + ":" + port).equals(Engine.gateway().getProperty("resource." + resource.getKey() + ".host")))
				return resource.getKey();
		}
		return 0;
	}
}
