// Stand-in for libcycloudjni, the maker's native engine, which cannot be had here (see Engine.java and README).
package jni.talririo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import cloud.talririo.com.R;

/**
 * Stand-in for libcycloudjni, the maker's gateway client and remote desktop engine, which can't be
 * had here. The Shadow* classes beside it serve the engine's native methods from this class: a
 * plain gateway of its own that logs in any non-empty user and password, keeps the cloud drive in
 * a folder of this machine, publishes the resources and apps listed in that folder's
 * gateway.properties, and runs remote sessions whose screen is a bitmap it draws itself. Input sent
 * to a session is applied to that screen and kept in order, to be read back.
 *
 * The folder is the system property standin.dir, by default standin/ under the app's files dir:
 * drive/ is the cloud drive, gateway.properties holds lines such as
 * resource.1=Office desktop, resource.1.host=127.0.0.1:3389, app.7=Mail,1 and lossyCompress=1;
 * cert/ holds an app id's certificate and private key, APPID.crt and APPID.key.
 */
public class Engine {
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	public static File dir() {
		String dir = System.getProperty("standin.dir");
		File file = dir != null ? new File(dir) : new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin");
		file.mkdirs();
		return file;
	}

	public static File drive() {
		File drive = new File(dir(), "drive");
		drive.mkdirs();
		return drive;
	}

	static Properties gateway() {
		Properties gateway = new Properties();
		try (InputStream in = new FileInputStream(new File(dir(), "gateway.properties"))) {
			gateway.load(in);
		} catch (IOException e) {
			// No file: nothing is published.
		}
		return gateway;
	}

	/** Published resources, id to name. */
	static Map<Integer, String> resources() {
		Map<Integer, String> result = new TreeMap<Integer, String>();
		for (String key : gateway().stringPropertyNames())
			if (key.matches("resource\\.\\d+"))
				result.put(Integer.parseInt(key.substring(9)), gateway().getProperty(key));
		return result;
	}

	// ---- error ids: a code is the place of its name among the strings of its kind, by id ----
	// ERR_INVALID_SESSION aside: it is -1, the status cylanlib's wrappers give without a session.

	/** The names of a kind of error id, in the order of their ids. */
	static List<String> names(String prefix) {
		TreeMap<Integer, String> byId = new TreeMap<Integer, String>();
		for (Field field : R.string.class.getFields()) {
			if (field.getName().startsWith(prefix)) {
				try {
					byId.put(field.getInt(null), field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return new ArrayList<String>(byId.values());
	}

	static String errorName(String prefix, int code) {
		if (code == -1 && prefix.equals("ERR_"))
			return "ERR_INVALID_SESSION";
		List<String> names = names(prefix);
		return code >= 0 && code < names.size() ? names.get(code) : null;
	}

	/** The code of an error id: its place among its kind's names, -1 when it has none. */
	static int code(String prefix, String name) {
		return names(prefix).indexOf(name);
	}

	/** The status code of an ERR_ name. */
	public static int status(String name) {
		return name.equals("ERR_INVALID_SESSION") ? -1 : code("ERR_", name);
	}

	static int sgaCode(String name) {
		return code("SGA_ERROR_", name);
	}

	// ---- gateway sessions ----

	public static class User {
		String name;
		String password;
		public int heartbeats;
		public int sms;
		int sgaError;
	}

	static final Map<Integer, User> users = new HashMap<Integer, User>();
	static int nextSession = 1;
	static int lastSgaError = 0;
	static int lastIboxError = 0;
	public static final List<byte[]> usbSent = Collections.synchronizedList(new ArrayList<byte[]>());

	public static synchronized User user(int session) {
		return users.get(session);
	}

	static synchronized int[] login(String name, String password) {
		debug("login " + name, false);
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			lastSgaError = sgaCode("SGA_ERROR_USER_PASSWORD_EMPTY");
			return new int[] { status("ERR_SGACALL"), 0, 0 };
		}
		User user = new User();
		user.name = name;
		user.password = password;
		int session = nextSession++;
		users.put(session, user);
		return new int[] { 0, session, Integer.parseInt(gateway().getProperty("lossyCompress", "0")) };
	}

	static synchronized int logout(int session) {
		debug("logout session " + session, false);
		if (users.remove(session) == null)
			return status("ERR_INVALID_SESSION");
		for (Remote remote : remotes.values())
			if (remote.gateway == session)
				logoff(remote);
		return 0;
	}

	/** Ends a remote session as a logoff on its side does. */
	static synchronized void logoff(Remote remote) {
		if (remote.closed.getCount() > 0) {
			remote.errorCode = code("ERRINFO_", "ERRINFO_RPC_INITIATED_LOGOFF");
			remote.closed.countDown();
		}
	}

	// ---- debug output ----

	/** The files the app set for debug output and memory observation, or null. */
	static volatile String debugFile;
	static volatile String memoryFile;

	/** A line for a call served, with the memory in use for a connect or disconnect. */
	static synchronized void debug(String line, boolean memory) {
		append(debugFile, line);
		if (memory) {
			Runtime runtime = Runtime.getRuntime();
			append(memoryFile, line + ": " + (runtime.totalMemory() - runtime.freeMemory()) + " bytes in use");
		}
	}

	private static void append(String file, String line) {
		if (file == null)
			return;
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(line + "\n");
		} catch (IOException e) {
			// A file that can't be written gets no line.
		}
	}

	// ---- the cloud drive ----

	/** The drive file of a drive path, or null when the path leaves the drive. */
	static File file(String path) {
		try {
			File root = drive().getCanonicalFile();
			File file = new File(root, path == null ? "" : path).getCanonicalFile();
			return file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	static String drivePath(File file) {
		String path = file.getPath().substring(file(".").getPath().length()).replace(File.separatorChar, '/');
		return path.isEmpty() ? "/" : path;
	}

	static final Map<String, Integer> shares = new HashMap<String, Integer>();

	static IboxInfo info(File file) {
		IboxInfo info = new IboxInfo();
		info.name = file.getName();
		info.path = drivePath(file);
		info.isDir = file.isDirectory();
		info.size = file.isDirectory() ? 0 : file.length();
		Integer share = shares.get(info.path);
		info.share = share == null ? cylanlib.SHARE_NONE : share;
		return info;
	}

	static synchronized int fail(String name) {
		lastIboxError = status(name);
		return lastIboxError;
	}

	static IboxInfo[] list(int session, String path) {
		File dir = file(path);
		if (user(session) == null || dir == null || !dir.isDirectory()) {
			fail(user(session) == null ? "ERR_INVALID_SESSION" : "ERR_IBOX_NOT_FOUND");
			return null;
		}
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		IboxInfo[] result = new IboxInfo[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = info(files[i]);
		return result;
	}

	static IboxInfo[] search(int session, String key) {
		if (user(session) == null) {
			fail("ERR_INVALID_SESSION");
			return null;
		}
		List<IboxInfo> found = new ArrayList<IboxInfo>();
		search(drive(), key.toLowerCase(), found);
		return found.toArray(new IboxInfo[0]);
	}

	private static void search(File dir, String key, List<IboxInfo> found) {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (file.getName().toLowerCase().contains(key))
				found.add(info(file));
			if (file.isDirectory())
				search(file, key, found);
		}
	}

	/** Creates, deletes, moves, renames, copies or shares; 0 or the failure's status. */
	static int change(int session, String op, String path, String other) {
		if (user(session) == null)
			return fail("ERR_INVALID_SESSION");
		File file = file(path);
		if (file == null)
			return fail("ERR_INVALID_PARAMETER");
		if (op.equals("create")) {
			if (file.exists())
				return fail("ERR_IBOX_FILEEXIST");
			return file.mkdirs() ? 0 : fail("ERR_IBOX_BAD_REQUEST");
		}
		if (!file.exists())
			return fail("ERR_IBOX_NOT_FOUND");
		if (op.equals("delete")) {
			String[] children = file.list();
			if (children != null && children.length > 0)
				return fail("ERR_IBOX_NONEMPTYDIR");
			return file.delete() ? 0 : fail("ERR_IBOX_DELETEFAILED");
		}
		if (op.startsWith("share")) {
			shares.put(drivePath(file), Integer.parseInt(other));
			return 0;
		}
		// A bare name renames in place; a folder takes the file in.
		File target = op.equals("rename") && other.indexOf('/') < 0 ? new File(file.getParentFile(), other) : file(other);
		if (target != null && target.isDirectory())
			target = new File(target, file.getName());
		if (target == null)
			return fail("ERR_INVALID_PARAMETER");
		if (target.exists())
			return fail("ERR_IBOX_FIELNAMEEXIST");
		if (op.equals("copy")) {
			if (file.isDirectory())
				return fail("ERR_IBOX_ISDIR");
			return copy(file, target, null);
		}
		return file.renameTo(target) ? 0 : fail("ERR_IBOX_BAD_REQUEST");
	}

	/** Copies with progress; 0 or the failure's status. */
	static int copy(File from, File to, Progress progress) {
		if (!from.isFile())
			return fail(from.isDirectory() ? "ERR_IBOX_ISDIR" : "ERR_IBOX_NOT_FOUND");
		long total = from.length();
		long done = 0;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				done += read;
				if (progress != null)
					progress.setProgress((int) done, (int) total);
			}
			if (progress != null && total == 0)
				progress.setProgress(0, 0);
			return 0;
		} catch (IOException e) {
			return fail("ERR_SYSCALL");
		}
	}

	static int upload(int session, String local, String iboxPath, Progress progress) {
		File target = file(iboxPath);
		if (user(session) == null)
			return fail("ERR_INVALID_SESSION");
		if (target == null)
			return fail("ERR_INVALID_PARAMETER");
		if (target.isDirectory())
			target = new File(target, new File(local).getName());
		return copy(new File(local), target, progress);
	}

	static int download(int session, String iboxPath, String local, Progress progress) {
		File from = file(iboxPath);
		if (user(session) == null)
			return fail("ERR_INVALID_SESSION");
		if (from == null)
			return fail("ERR_INVALID_PARAMETER");
		return copy(from, new File(local), progress);
	}

	// ---- remote sessions ----

	static class Window {
		int parent;
		int handle;
		int resId;
		String name;
		Rect rect;
		boolean minimized;
	}

	public static class Remote {
		public int instance;
		int gateway;
		boolean ibox;
		int resId;
		CyRemoteView view;
		public Bitmap screen;
		Bitmap buffer;
		boolean painting = true;
		int errorCode = 0;
		CountDownLatch closed = new CountDownLatch(1);
		final List<Window> windows = new ArrayList<Window>();
		final List<Point> marks = new ArrayList<Point>();
		/** Mouse, keyboard and unicode input, in order. */
		public final List<String> input = Collections.synchronizedList(new ArrayList<String>());
		/** The session's other requests, in order. */
		public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	}

	static final Map<Integer, Remote> remotes = new HashMap<Integer, Remote>();
	static int nextInstance = 1;
	static int nextHandle = 0x100;

	public static synchronized Remote remote(int instance) {
		return remotes.get(instance);
	}

	public static synchronized Remote last() {
		return remotes.get(nextInstance - 1);
	}

	interface Call {
		void on(CyRemoteView view);
	}

	/** Calls the view that answers the instance, on the main thread, as the engine does. */
	static void post(final Remote remote, final Call call) {
		sMain.post(new Runnable() {
			@Override
			public void run() {
				ConnManager.Conn conn = ProxyManager.getConnManager().getConn(remote.instance);
				CyRemoteView view = conn != null ? conn.mView : remote.view;
				if (view != null)
					call.on(view);
			}
		});
	}

	static int[] connect(CyRemoteView view, int session, int resId, boolean ibox, int width, int height) {
		debug("connect session " + session + (ibox ? " ibox" : " resource " + resId), true);
		Remote remote = new Remote();
		synchronized (Engine.class) {
			if (user(session) == null)
				return new int[] { status("ERR_INVALID_SESSION"), 0 };
			if (!ibox && !resources().containsKey(resId))
				return new int[] { status("ERR_NOT_FOUND"), 0 };
			remote.instance = nextInstance++;
			remote.gateway = session;
			remote.ibox = ibox;
			remote.resId = resId;
			remote.view = view;
			remotes.put(remote.instance, remote);
		}
		remote.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The view's screen bitmap is the buffer painted into, until the view binds another.
		final Bitmap bitmap = view.jniCallbackOnCreateScreen(1, width, height);
		remote.buffer = bitmap;
		post(remote, new Call() {
			public void on(CyRemoteView v) {
				v.jniOncreateBitmap(bitmap);
			}
		});
		redraw(remote);
		return new int[] { 0, remote.instance };
	}

	/** Runs the session until it is disconnected. */
	static int process(int instance) {
		Remote remote = remote(instance);
		if (remote == null)
			return status("ERR_INVALID_SESSION");
		post(remote, new Call() {
			public void on(CyRemoteView v) {
				v.jniConnected(true);
			}
		});
		try {
			remote.closed.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	static void disconnect(int instance) {
		debug("disconnect instance " + instance, true);
		Remote remote = remote(instance);
		if (remote != null)
			remote.closed.countDown();
	}

	/** Opens a window; the resource's open is told to the view. */
	static int open(final Remote remote, final int resId, String name, int status) {
		if (status == 0) {
			synchronized (remote) {
				Window window = new Window();
				window.parent = nextHandle++;
				window.handle = nextHandle++;
				window.resId = resId;
				window.name = name;
				int n = remote.windows.size();
				window.rect = new Rect(20 + 30 * n, 20 + 30 * n, 20 + 30 * n + remote.screen.getWidth() / 2,
						20 + 30 * n + remote.screen.getHeight() / 2);
				remote.windows.add(window);
			}
			redraw(remote);
		}
		post(remote, new Call() {
			public void on(CyRemoteView v) {
				v.openResourceCallBack(resId, status);
			}
		});
		return status;
	}

	static int launch(Remote remote, int resId) {
		String name = resources().get(resId);
		return open(remote, resId, name, name == null ? status("ERR_NOT_FOUND") : 0);
	}

	static int openIbox(Remote remote, String path) {
		File file = file(path);
		return open(remote, 0, file == null ? path : file.getName(), file != null && file.isFile() ? 0 : status("ERR_IBOX_NOT_FOUND"));
	}

	static Window window(Remote remote, int parent, int handle) {
		for (Window window : remote.windows)
			if (window.parent == parent && window.handle == handle)
				return window;
		return null;
	}

	/** Activates (brings up) or closes a window; closing the last of a resource closes it. */
	static int window(final Remote remote, int parent, int handle, boolean close) {
		final Window window;
		synchronized (remote) {
			window = window(remote, parent, handle);
			if (window == null)
				return status("ERR_NOT_FOUND");
			remote.windows.remove(window);
			if (!close) {
				window.minimized = false;
				remote.windows.add(window);
			}
		}
		redraw(remote);
		if (close && !hasResource(remote, window.resId))
			post(remote, new Call() {
				public void on(CyRemoteView v) {
					v.closeResourceCallBack(window.resId);
				}
			});
		return 0;
	}

	static synchronized boolean hasResource(Remote remote, int resId) {
		for (Window window : remote.windows)
			if (window.resId == resId)
				return true;
		return false;
	}

	/** Closes the windows of the session's resource, as closing each one does. */
	static void closeDesk(Remote remote) {
		List<Window> windows;
		synchronized (remote) {
			windows = new ArrayList<Window>(remote.windows);
		}
		for (Window window : windows)
			if (window.resId == remote.resId)
				window(remote, window.parent, window.handle, true);
	}

	static int closeAll(Remote remote) {
		List<Window> windows;
		synchronized (remote) {
			windows = new ArrayList<Window>(remote.windows);
		}
		for (Window window : windows)
			window(remote, window.parent, window.handle, true);
		post(remote, new Call() {
			public void on(CyRemoteView v) {
				v.jniNoWndNotify();
			}
		});
		return 0;
	}

	/**
	 * The window list in the view's wire format: a count byte, the first window's rectangle as four
	 * big-endian shorts, then per window its parent and own handle, the name's length and the
	 * GB2312 name.
	 */
	static int requestWinList(Remote remote, final int resId) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream data = new java.io.DataOutputStream(out);
		final int flag;
		try {
			synchronized (remote) {
				List<Window> windows = new ArrayList<Window>(remote.windows);
				Collections.reverse(windows);
				data.writeByte(windows.size());
				flag = windows.isEmpty() ? 0 : 0x01;
				if (flag == 0x01) {
					Rect rect = windows.get(0).rect;
					data.writeShort(rect.left);
					data.writeShort(rect.top);
					data.writeShort(rect.right);
					data.writeShort(rect.bottom);
				}
				for (Window window : windows) {
					byte[] name = window.name.getBytes("GB2312");
					data.writeInt(window.parent);
					data.writeInt(window.handle);
					data.writeShort(name.length);
					data.write(name);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		final byte[] bytes = out.toByteArray();
		post(remote, new Call() {
			public void on(CyRemoteView v) {
				v.jniShowPWndlist(bytes, flag, resId);
			}
		});
		return 0;
	}

	static void mouse(Remote remote, int flags, int x, int y) {
		remote.input.add(String.format("mouse %04x %d,%d", flags, x, y));
		if ((flags & RDPView.ICAB_MOUSE_PRESS) != 0 && (flags & RDPView.ICAB_MOUSE_LBUTTON) != 0) {
			synchronized (remote) {
				remote.marks.add(new Point(x, y));
			}
			redraw(remote);
		}
	}

	// ---- the screen ----

	static void draw(Remote remote) {
		Canvas canvas = new Canvas(remote.screen);
		canvas.drawColor(Color.rgb(0, 100, 130));
		Paint paint = new Paint();
		synchronized (remote) {
			for (Window window : remote.windows) {
				if (window.minimized)
					continue;
				paint.setColor(Color.rgb(230, 230, 230));
				canvas.drawRect(window.rect, paint);
				paint.setColor(Color.rgb(40, 80, 160));
				canvas.drawRect(window.rect.left, window.rect.top, window.rect.right, window.rect.top + 24, paint);
				paint.setColor(Color.WHITE);
				paint.setTextSize(16);
				canvas.drawText(window.name, window.rect.left + 6, window.rect.top + 18, paint);
			}
			paint.setColor(Color.RED);
			for (Point mark : remote.marks)
				canvas.drawRect(mark.x - 3, mark.y - 3, mark.x + 4, mark.y + 4, paint);
		}
	}

	/** Draws the screen again and, while it is painted into a bound buffer, tells the view. */
	static void redraw(final Remote remote) {
		draw(remote);
		if (remote.painting && remote.buffer != null)
			post(remote, new Call() {
				public void on(CyRemoteView v) {
					v.updateRect(0, 0, remote.screen.getWidth(), remote.screen.getHeight());
				}
			});
	}

	static void copyPixels(Remote remote, Bitmap bitmap, int x, int y, int width, int height) {
		Rect rect = new Rect(x, y, x + width, y + height);
		if (!rect.intersect(0, 0, Math.min(bitmap.getWidth(), remote.screen.getWidth()),
				Math.min(bitmap.getHeight(), remote.screen.getHeight())))
			return;
		int[] pixels = new int[rect.width() * rect.height()];
		remote.screen.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
		bitmap.setPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
	}

	/** A PC keyboard's scancode of an ASCII character and whether it needs Shift; null if none. */
	static int[] scancode(char c) {
		String rows = "1234567890";
		if (rows.indexOf(c) >= 0)
			return new int[] { 2 + rows.indexOf(c), 0 };
		String[] letters = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
		int[] first = { 16, 30, 44 };
		for (int row = 0; row < letters.length; row++) {
			int i = letters[row].indexOf(Character.toLowerCase(c));
			if (i >= 0)
				return new int[] { first[row] + i, Character.isUpperCase(c) ? 1 : 0 };
		}
		if (c == ' ')
			return new int[] { 57, 0 };
		if (c == '\n' || c == '\r')
			return new int[] { 28, 0 };
		return null;
	}

	/** Hands a session's USB/IP side the bytes of a request, as the session's USB channel does. */
	public static void usbRequest(int instance, byte[] data) {
		com.talririo.usb.USBIPManager.jniUSBChannelReceive(instance, data);
	}

	public static synchronized void reset() {
		users.clear();
		remotes.clear();
		shares.clear();
		usbSent.clear();
		lastSgaError = 0;
		lastIboxError = 0;
		debugFile = null;
		memoryFile = null;
	}
}
