/*
 * Tests settings persistence and the wheel-speed dialog. CustomSetInfo values and MoveMenuBar
 * layout params must survive into new instances. SetSeekBarDialog's callback saves the chosen
 * speed under key "1" and flags the remote view to reload its scroll setting. The test counts the
 * wheel events that reach the fake remote before and after the change.
 */
package com.talririo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.talririo.com.MainActivity;
import cloud.talririo.com.R;
import jni.talririo.com.CyRemoteView;
import jni.talririo.com.Engine;
import jni.talririo.com.Sessions;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	@Test
	public void valuesAndBarPositionsPersist() {
		Context c = RuntimeEnvironment.getApplication();
		// Each value is saved through a new instance, so reading it back checks stored state and
		// not instance fields.
		new CustomSetInfo(c).SaveIntValue("1", 7);
		new CustomSetInfo(c).SaveStringValue("server", "127.0.0.1");
		CustomSetInfo info = new CustomSetInfo(c);
		assertEquals(7, info.GetIntValue("1", 4));
		// An unknown int key returns the given default, and an unknown string gives "".
		assertEquals(4, info.GetIntValue("2", 4));
		assertEquals("127.0.0.1", info.GetStringValue("server"));
		assertEquals("", info.GetStringValue("user"));

		MoveMenuBar bar = new MoveMenuBar(c);
		// -1 before any layout params have been saved.
		assertEquals(-1, bar.getMLayoutParamsWidth(true));
		RelativeLayout.LayoutParams land = new RelativeLayout.LayoutParams(100, 40), port = new RelativeLayout.LayoutParams(100, 40);
		land.leftMargin = 600;
		port.leftMargin = 200;
		bar.saveLayoutParams(land, true);
		bar.saveLayoutParams(port, false);
		MoveMenuBar again = new MoveMenuBar(c);
		assertEquals(600, again.getMLayoutParamsWidth(true));
		assertEquals(200, again.getMLayoutParamsWidth(false));
		// A new bar hands back the very object saved by the old one.
		assertSame(land, again.getLayoutParams(true));
	}

	private static long wheels(Engine.Remote remote) {
		// Counts recorded inputs with this prefix; each wheel step that reaches the session adds
		// one.
		return remote.input.stream().filter(input -> input.startsWith("mouse 0380")).count();
	}

	@Test
	public void seekBarSetsTheWheelSpeedTheViewReads() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		MainActivity activity = Sessions.start(1, null).get();
		CyRemoteView view = activity.findViewById(R.id.remote_view);
		// Waits for the "map ibox" request, so the view is ready to send input.
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().requests.contains("map ibox"));
		// The default 4: one wheel step in five reaches the session.
		for (int i = 0; i < 5; i++)
			view.ICABSendMouse(CyRemoteView.ICAB_MOUSE_WHEEL_DOWN, 10, 10);
		// Five steps at speed 4 send one.
		assertEquals(1L, wheels(Engine.last()));

		List<Integer> chosen = new ArrayList<Integer>();
		SetSeekBarDialog dialog = new SetSeekBarDialog(activity);
		// The callback also fires with the starting 4, which is why the log below begins with it.
		dialog.SetDefault("Wheel speed", 4, progress -> {
			chosen.add(progress);
			new CustomSetInfo(activity).SaveIntValue("" + 1, progress);
			view.NeedReloadScroll = true;
		});
		dialog.show();
		TextView title = dialog.findViewById(R.id.title);
		SeekBar seekBar = dialog.findViewById(R.id.seekbar_def);
		assertEquals("Wheel speed", title.getText().toString());
		assertEquals(4, seekBar.getProgress());
		// Speed 1 lets one step in two through: four more steps add two, for three in all.
		seekBar.setProgress(1);
		assertEquals("Fast<---1--->Slow", title.getText().toString());
		assertEquals("[4, 1]", chosen.toString());
		for (int i = 0; i < 4; i++)
			view.ICABSendMouse(CyRemoteView.ICAB_MOUSE_WHEEL_DOWN, 10, 10);
		assertEquals(3L, wheels(Engine.last()));
	}
}
