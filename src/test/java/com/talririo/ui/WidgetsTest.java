/*
 * Robolectric tests that drive three custom widgets inside a real Activity: MyToast's text and
 * size for the two variants, DragButton's drag, snap and click handling in a RelativeLayout, and
 * MyImageView's pinch zoom limits. The touch and pinch helpers hand synthetic MotionEvents
 * straight to a view's dispatchTouchEvent. touch also runs the paused main looper for a second, so
 * layout passes and posted or delayed view work finish before the assertions read positions. pinch
 * shares a static clock so that the events it builds carry increasing times.
 */
package com.talririo.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.talririo.com.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * setup() takes the Activity through create, start and resume, so content views set on it get
	 * attached and laid out when the looper runs.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void idle() {
		// Advances the paused main looper by one second and runs every message due in that span,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void myToastShowsItsText() {
		new MyToast(mActivity, false).show("Saved");
		Toast phone = ShadowToast.getLatestToast();
		new MyToast(mActivity, true).show(R.string.sure);
		Toast pad = ShadowToast.getLatestToast();
		// Both toasts carry a view with the same toast_content TextView, so the two variants can
		// be compared field by field.
		TextView phoneText = phone.getView().findViewById(R.id.toast_content), padText = pad.getView().findViewById(R.id.toast_content);
		assertEquals("Saved", phoneText.getText().toString());
		// The resource-id overload shows the resolved string, which the test resources define as
		// "OK".
		assertEquals("OK", padText.getText().toString());
		// The variant built with true must render its text larger than the one built with false.
		assertTrue(padText.getTextSize() > phoneText.getTextSize());
	}

	private static void touch(View view, int action, float x, float y) {
		// A single-pointer event with down and event time 0 and no meta state; its x and y are
		// used as given, since no parent offsets them on the way in.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void dragButtonMovesAndSnapsWithoutClicking() {
		RelativeLayout root = new RelativeLayout(mActivity);
		DragButton button = new DragButton(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(60, 60);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = 10;
		params.bottomMargin = 100;
		root.addView(button, params);
		mActivity.setContentView(root);
		// A one-element array lets the lambda increment a counter captured from the enclosing
		// method.
		int[] clicks = { 0 };
		button.setOnClickListener(v -> clicks[0]++);
		idle();
		// The parent size is read after idle() has laid the layout out; the expected margins below
		// are computed from it.
		int w = root.getWidth(), h = root.getHeight();
		touch(button, ACTION_DOWN, 280, 300);
		touch(button, ACTION_MOVE, 100, 200);
		// While dragging, the margins follow the finger: the right margin becomes parent width
		// minus x, and the bottom margin becomes parent height minus y.
		assertEquals(w - 100, params.rightMargin);
		assertEquals(h - 200, params.bottomMargin);
		touch(button, ACTION_UP, 100, 200);
		// Released at x=100, the button ends at the left edge with a 5 px gap.
		assertEquals(5, button.getLeft());
		touch(button, ACTION_DOWN, 30, 200);
		touch(button, ACTION_MOVE, 250, h - 2);
		touch(button, ACTION_UP, 250, h - 2);
		// Released 2 px above the bottom, the unclamped bottom margin would be h-(h-2)=2; it is 5
		// instead, the same gap kept on the right.
		assertEquals(5, params.rightMargin);
		assertEquals(5, params.bottomMargin);
		assertEquals(w - 5, button.getRight());
		// Neither release counted as a click, because both gestures were drags.
		assertEquals(0, clicks[0]);
		// A tap that shakes by less than 10 px is a click, not a drag.
		touch(button, ACTION_DOWN, 290, 390);
		touch(button, ACTION_MOVE, 295, 395);
		touch(button, ACTION_UP, 295, 395);
		assertEquals(1, clicks[0]);
		// The click leaves the button where the last drag put it.
		assertEquals(w - 5, button.getRight());
	}

	/**
	 * The event clock shared by all pinch calls. A new gesture jumps it by 1000 ms and every other
	 * event by 20 ms, so times only grow and gestures sit a second apart.
	 */
	private static long sTime;

	/**
	 * Builds a pointer pair at x = 160 ± spread, with y left at 0, so the distance between fingers
	 * is 2*spread. fingers sets how many of the two pointers the event carries.
	 */
	private static void pinch(View view, int action, float spread, int fingers) {
		PointerProperties[] props = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			coords[i].x = 160 + (i == 0 ? -spread : spread);
		}
		sTime += action == ACTION_DOWN ? 1000 : 20;
		view.dispatchTouchEvent(MotionEvent.obtain(0, sTime, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void myImageViewZoomsWithinItsLimits() {
		mActivity.setContentView(R.layout.image_watch_activity);
		MyImageView image = mActivity.findViewById(R.id.ibox_watch_my_load_image);
		idle();
		// Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int pointer2 = 1 << ACTION_POINTER_INDEX_SHIFT;
		// A x1.1 spread held still zooms once.
		pinch(image, ACTION_DOWN, 100, 1);
		pinch(image, ACTION_POINTER_DOWN | pointer2, 100, 2);
		pinch(image, ACTION_MOVE, 120, 2);
		// The result equals 132/120 = 1.1. So the move from 100 to 120 leaves no zoom, and the
		// repeated moves at 132 add none.
		for (int i = 0; i < 4; i++)
			pinch(image, ACTION_MOVE, 132, 2);
		assertEquals(1.1f, image.getScaleX(), 0.001f);
		pinch(image, ACTION_POINTER_UP | pointer2, 132, 2);
		pinch(image, ACTION_UP, 132, 1);
		pinch(image, ACTION_DOWN, 50, 1);
		pinch(image, ACTION_POINTER_DOWN | pointer2, 50, 2);
		// spread is an int, so each *= 1.5 truncates: 60, 90, 135, 202 and on up to 1531. Together
		// they ask for far more than x2.
		for (int spread = 60; spread < 2000; spread *= 1.5)
			pinch(image, ACTION_MOVE, spread, 2);
		pinch(image, ACTION_POINTER_UP | pointer2, 2000, 2);
		pinch(image, ACTION_UP, 2000, 1);
		// However far the fingers spread, the scale stops at exactly 2 and stays there after
		// release.
		assertEquals(2f, image.getScaleX(), 0);
		pinch(image, ACTION_DOWN, 3000, 1);
		pinch(image, ACTION_POINTER_DOWN | pointer2, 3000, 2);
		// Dividing by 1.3 from 3000 down past 150 asks for far less than 0.3.
		for (float spread = 3000; spread > 150; spread /= 1.3f)
			pinch(image, ACTION_MOVE, spread, 2);
		// While the fingers are down, the scale stops at exactly 0.3.
		assertEquals(0.3f, image.getScaleX(), 0);
		pinch(image, ACTION_POINTER_UP | pointer2, 150, 2);
		pinch(image, ACTION_UP, 150, 1);
		// Releasing at the 0.3 floor returns the scale to 1, where releasing at 2 kept it at 2.
		assertEquals(1f, image.getScaleX(), 0);
	}
}
