package jni.talririo.com;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.talririo.com.MainActivity;
import cloud.talririo.com.R;
import com.talririo.ui.CustomSetInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteInputTest.CursorSurface.class)
public class RemoteInputTest {
	/** Keeps the last frame drawn on the cursor surface, which Robolectric does not draw. */
	@Implements(SurfaceView.class)
	public static class CursorSurface extends ShadowSurfaceView {
		static Bitmap frame;

		@Implementation
		protected SurfaceHolder getHolder() {
			return new FakeSurfaceHolder() {
				@Override
				public Canvas lockCanvas(Rect dirty) {
					frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
					return new Canvas(frame);
				}
			};
		}
	}

	private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private ActivityController<MainActivity> mController;
	private CyRemoteView mView;
	private RDPView mRdp;
	private List<String> mInput;
	private long mDown;

	@Before
	public void setUp() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		mController = Sessions.start(1, null);
		mView = (CyRemoteView) mController.get().findViewById(R.id.remote_view);
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().instance == mView.getICABInstance() && Engine.last().requests.contains("map ibox"));
		mRdp = (RDPView) mView.getChildAt(0);
		mInput = Engine.last().input;
	}

	@After
	public void tearDown() {
		Sessions.end();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch event of one pointer per x,y pair; the pointer index goes in the action. */
	private MotionEvent ev(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		if (action == ACTION_DOWN)
			mDown = SystemClock.uptimeMillis();
		return MotionEvent.obtain(mDown, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private void touch(int action, float... xy) {
		mView.dispatchTouchEvent(ev(action, xy));
		idle(10);
	}

	private void tap(float x, float y) {
		touch(ACTION_DOWN, x, y);
		touch(ACTION_UP, x, y);
	}

	private void swipe(float x, float y, float dx, float dy, int steps, long stepMs) {
		touch(ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			touch(ACTION_MOVE, x + dx * i, y + dy * i);
			idle(stepMs);
		}
		touch(ACTION_UP, x + dx * steps, y + dy * steps);
		idle(400);
	}

	private List<String> taken() {
		List<String> input = new ArrayList<String>(mInput);
		mInput.clear();
		return input;
	}

	@Test
	public void touchSendsClicksAndDrags() {
		tap(100, 100);
		idle(400);
		assertEquals(Arrays.asList("mouse 9000 100,100", "mouse 1000 100,100"), taken());
		tap(100, 100);
		tap(103, 102);
		idle(400);
		assertEquals(Arrays.asList("mouse 9000 100,100", "mouse 1000 100,100", "mouse 9000 100,100", "mouse 1000 100,100"), taken());
		// Two quick taps far apart are two clicks.
		tap(50, 50);
		tap(250, 300);
		idle(400);
		assertEquals(Arrays.asList("mouse 9000 50,50", "mouse 1000 50,50", "mouse 9000 250,300", "mouse 1000 250,300"), taken());
		// A long press that wobbles less than a drag is a right click.
		touch(ACTION_DOWN, 100, 100);
		idle(700);
		touch(ACTION_MOVE, 109, 100);
		touch(ACTION_UP, 109, 100);
		assertEquals(Arrays.asList("mouse a000 109,100", "mouse 2000 109,100"), taken());
		touch(ACTION_DOWN, 100, 100);
		idle(700);
		touch(ACTION_MOVE, 130, 100);
		touch(ACTION_MOVE, 160, 120);
		touch(ACTION_UP, 160, 120);
		assertEquals(Arrays.asList("mouse 9000 130,100", "mouse 0800 130,100", "mouse 0800 160,120", "mouse 1000 160,120"), taken());
		// A double tap held into a long press ends it: the next swipe on a locked screen is no drag.
		tap(100, 100);
		touch(ACTION_DOWN, 100, 100);
		idle(700);
		touch(ACTION_UP, 100, 100);
		taken();
		mView.setLockScreen(true);
		swipe(100, 300, 0, -20, 8, 10);
		assertFalse(taken().toString().contains("mouse 9000"));
	}

	@Test
	public void swipesAndFlingsScroll() {
		// Every wheel step reaches the session.
		new CustomSetInfo(mController.get()).SaveIntValue("1", 0);
		mView.NeedReloadScroll = true;
		// Locked: a swipe down wheels up from where it starts, a fling right sends arrow keys.
		mView.setLockScreen(true);
		swipe(100, 100, 0, 20, 9, 10);
		List<String> input = taken();
		assertTrue(input.get(0).startsWith("mouse 0800 100,"));
		assertTrue(input.toString(), input.toString().contains("mouse 0280 100,"));
		assertFalse(input.toString().contains("mouse 0380"));
		// A swipe up that starts below where the last one ended wheels down from its first step.
		swipe(100, 400, 0, -20, 9, 10);
		input = taken();
		assertTrue(input.toString(), input.get(1).startsWith("mouse 0380 100,") && !input.toString().contains("mouse 0280"));
		swipe(50, 200, 40, 0, 6, 0);
		Sessions.waitFor(() -> Collections.frequency(new ArrayList<String>(mInput), "hscroll -4") == 6);
		assertTrue(taken().containsAll(Arrays.asList("key 4000 203", "key 8000 203")));
		// Unlocked, the image fills the full-screen view, at its bottom edge: a swipe up wheels down.
		mView.setLockScreen(false);
		swipe(100, 300, 0, -20, 9, 10);
		assertEquals(0, mView.getScrollY());
		input = taken();
		assertTrue(input.size() >= 2 && input.get(0).startsWith("mouse 0800 100,"));
		for (String event : input.subList(1, input.size()))
			assertTrue(event, event.startsWith("mouse 0380 100,"));
		// Zoomed, which locks: after a locked swipe, the first unlocked swipe scrolls by its own distance only.
		pinch(200, 200, 280, 360);
		swipe(110, 100, 0, 10, 9, 300);
		mView.setLockScreen(false);
		int scrollY = mView.getScrollY();
		swipe(110, 200, 0, 10, 3, 300);
		assertEquals(scrollY - 30, mView.getScrollY());
		// Scrolled to the bottom, the wheel comes at the touched image point.
		for (int i = 0; i < 3; i++)
			swipe(110, 300, 0, -20, 9, 10);
		taken();
		swipe(110, 300, 0, -20, 9, 10);
		float scale = mRdp.getScale();
		List<String> points = new ArrayList<String>();
		for (int i = 0; i <= 9; i++)
			points.add("mouse 0380 " + (int) ((110 + mView.getScrollX()) / scale) + "," + (int) ((300 - 20 * i + mView.getScrollY()) / scale));
		input = taken();
		assertTrue(input.toString(), !input.isEmpty() && points.containsAll(input));
	}

	@Test
	public void pinchZoomsWithinBounds() {
		pinch(200, 200, 280, 360);
		float scale = mRdp.getScale();
		assertTrue(scale > 1.3f && scale < 2f);
		pinch(200, 200, 560, 720);
		pinch(200, 200, 560, 720);
		assertEquals(4f, mRdp.getScale(), 0.001f);
		for (int i = 0; i < 4; i++)
			pinch(280, 360, 200, 200);
		assertEquals(1f, mRdp.getScale(), 0.001f);
		assertFalse(taken().toString().matches(".*mouse [9a]000.*"));
		// A pinch on a locked screen ends without a fling.
		mView.setLockScreen(true);
		touch(ACTION_DOWN, 140, 200);
		touch(DOWN2, 140, 200, 180, 200);
		for (int i = 1; i <= 4; i++)
			touch(ACTION_MOVE, 140 - 20 * i, 200, 180 + 20 * i, 200);
		touch(UP2, 60, 200, 260, 200);
		touch(ACTION_UP, 60, 200);
		idle(400);
		assertEquals(Arrays.asList(), taken());
	}

	private void pinch(float x1, float y1, float x2, float y2) {
		touch(ACTION_DOWN, 40, 40);
		touch(DOWN2, 40, 40, x1, y1);
		for (int i = 1; i <= 4; i++)
			touch(ACTION_MOVE, 40, 40, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		touch(UP2, 40, 40, x2, y2);
		touch(ACTION_UP, 40, 40);
		idle(400);
	}

	@Test
	public void cursorModeMovesAndClicksTheCursor() throws Exception {
		byte[] cursor = new byte[4 * 4 * 4];
		for (int i = 0; i < cursor.length; i += 4) {
			cursor[i] = 0x20;
			cursor[i + 1] = (byte) 0xc0;
			cursor[i + 2] = 0x60;
			cursor[i + 3] = (byte) (i == 0 ? 0 : 0xff);
		}
		mView.CreateCursorCallback(1, 0, 0, 4, 4, cursor, cursor.length);
		// The other cursor call packs the same bytes, row by row at the cursor's width.
		mView.jniUiCreateCursor(1, 0, 0, 4, 4, cursor, cursor.length);
		assertEquals(0xff20c060, mView.newBitmap.getPixel(3, 3));
		mView.setCursorMode(true);
		mView.setMagnifier(true);
		idle(500);
		Point start = new Point(mRdp.getCursorPoint());
		// The finger moves slowly (no fling) from where it lands: the cursor follows by as much.
		swipe(20, 30, 10, 5, 4, 100);
		Point point = mRdp.getCursorPoint();
		assertEquals(new Point(start.x + 40, start.y + 20), point);
		List<String> input = taken();
		assertEquals("mouse 0800 " + point.x + "," + point.y, input.get(input.size() - 1));
		tap(300, 400);
		idle(400);
		assertEquals(Arrays.asList("mouse 9000 " + point.x + "," + point.y, "mouse 1000 " + point.x + "," + point.y), taken());
		idle(600);
		Bitmap frame = CursorSurface.frame;
		assertEquals(0xff20c060, frame.getPixel(point.x - 9, point.y - 9));
		// The magnifier: the desktop 1.5 times larger in a white ring around the cursor.
		int x = point.x - 3, y = point.y - 1;
		assertEquals(mView.mBitmap.getPixel(x - 20, y + 20), frame.getPixel(x - 30, y + 30));
		assertEquals(0xffffffff, frame.getPixel(x, y - CursorConfig.RADIUS));
		mView.setCursorMode(false);
		tap(120, 130);
		idle(400);
		assertEquals(Arrays.asList("mouse 9000 120,130", "mouse 1000 120,130"), taken());
		// The cursor's file keeps its transparency; the next session draws it before its own cursor comes.
		assertEquals(0, CyRemoteView.getMyBitmap("cursor", 0, 0).getPixel(0, 0) >>> 24);
		mController.destroy();
		setUp();
		mView.setCursorMode(true);
		idle(500);
		point = mRdp.getCursorPoint();
		assertEquals(0xff20c060, CursorSurface.frame.getPixel(point.x - 9, point.y - 9));
	}

	@Test
	public void softKeyboardTypesIntoTheSession() {
		MainActivity activity = mController.get();
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		List<Boolean> shown = new ArrayList<Boolean>();
		mView.setOnKeyboardListener(shown::add);
		assertTrue(mView.openKeyboard());
		idle(10);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		InputConnection ic = mView.findFocus().onCreateInputConnection(new EditorInfo());
		ic.commitText("Ab1", 1);
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ic.deleteSurroundingText(1, 0);
		mView.pressCtrl(true);
		ic.commitText("z", 1);
		mView.pressCtrl(false);
		ic.commitText(" ", 1);
		mView.winKeyCopy();
		mView.winKeyCut();
		mView.winKeyPaste();
		mView.ICABSendCtrlAltS();
		assertEquals(Arrays.asList("unicode A", "unicode b", "unicode 1", "key 4000 28", "key 8000 28", "key 4000 14", "key 8000 14",
				"key 4000 29", "key 4000 44", "key 8000 44", "key 8000 29", "unicode  ",
				"key 4000 29", "key 4000 46", "key 8000 46", "key 8000 29", "key 4000 29", "key 4000 45", "key 8000 45", "key 8000 29",
				"key 4000 29", "key 4000 47", "key 8000 47", "key 8000 29",
				"key 4000 29", "key 4000 56", "key 4000 31", "key 8000 31", "key 8000 56", "key 8000 29"), taken());
		// Back closes the keyboard; the next open opens it again.
		activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(mView.openKeyboard());
		idle(10);
		assertEquals(Arrays.asList(true, false, true), shown);
		// The session closes it, and opens it only with autoKeyboard.
		mView.jniCloseKeyboard();
		idle(10);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		mView.mConfig.autoKeyboard = false;
		mView.jniShowKeyboard(10, 20);
		idle(1100);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		mView.mConfig.autoKeyboard = true;
		mView.jniShowKeyboard(10, 20);
		idle(1100);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		mController.destroy();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(Arrays.asList(true, false, true, false, true, false), shown);
	}

	@Test
	public void touchEventZoomsPansAndDragsOnTheMatrix() {
		ImageView image = new ImageView(mController.get());
		image.setImageBitmap(mView.mBitmap);
		image.layout(0, 0, 200, 235);
		CyMatrixEngine engine = new CyMatrixEngine(image);
		CyTouchEvent touch = new CyTouchEvent(mView, mController.get(), engine, mView.getOptions());
		float[] m = new float[9];
		// At the fitting scale 0.5 the image is 160 wide: a move pans it, but not out of the view.
		touch.touchPan(ev(ACTION_DOWN, 100, 100));
		touch.touchPan(ev(ACTION_MOVE, 600, 100));
		touch.touchPan(ev(ACTION_UP, 600, 100));
		image.getImageMatrix().getValues(m);
		assertEquals(40f, m[Matrix.MTRANS_X], 0.001f);
		touch.touchPan(ev(ACTION_DOWN, 40, 40));
		touch.touchPan(ev(DOWN2, 40, 40, 80, 80));
		touch.touchPan(ev(ACTION_MOVE, 40, 40, 100, 100));
		image.getImageMatrix().getValues(m);
		assertEquals(0.75f, m[Matrix.MSCALE_X], 0.001f);
		// Past the largest zoom, four times the fitting 0.5, the scale is held there.
		touch.touchPan(ev(ACTION_MOVE, 40, 40, 400, 400));
		touch.touchPan(ev(UP2, 40, 40, 400, 400));
		touch.touchPan(ev(ACTION_UP, 40, 40));
		image.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
		assertEquals(-20f, m[Matrix.MTRANS_X], 0.001f);
		// A plain move pans, and not past the image's left edge.
		touch.touchPan(ev(ACTION_DOWN, 100, 100));
		touch.touchPan(ev(ACTION_MOVE, 90, 80));
		image.getImageMatrix().getValues(m);
		assertEquals(-30f, m[Matrix.MTRANS_X], 0.001f);
		assertEquals(-200f, m[Matrix.MTRANS_Y], 0.001f);
		touch.touchPan(ev(ACTION_MOVE, 500, 80));
		touch.touchPan(ev(ACTION_UP, 500, 80));
		image.getImageMatrix().getValues(m);
		assertEquals(0f, m[Matrix.MTRANS_X], 0.001f);
		assertEquals(Arrays.asList(), taken());
		// After a long press, a wobble is a right click and a move drags.
		MotionEvent down = ev(ACTION_DOWN, 100, 100);
		touch.touchPan(down);
		touch.LongPress(down);
		touch.touchPan(ev(ACTION_MOVE, 105, 100));
		touch.touchPan(ev(ACTION_UP, 105, 100));
		touch.touchPan(down);
		touch.LongPress(down);
		touch.touchPan(ev(ACTION_MOVE, 130, 100));
		touch.touchPan(ev(ACTION_UP, 130, 100));
		assertEquals(Arrays.asList("mouse a000 52,150", "mouse 2000 52,150", "mouse 9000 65,150", "mouse 0800 65,150", "mouse 1000 65,150"), taken());
	}
}
