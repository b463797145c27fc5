/*
 * Checks ChannelHeartbtServices. Starting a session launches it, and it beats on the main looper
 * once per HEARTBEAT_PERIOD. A second start does not add a second beat. Once every view has
 * disconnected, the beats stop and the service stops itself.
 */
package jni.talririo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChannelHeartbtServicesTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	@Test
	public void heartbeatsWhileSessionsAreOpen() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		Sessions.start(1, null);
		Sessions.waitFor(() -> CyRemoteView.connectedCount() == 1);
		// Robolectric only records the start intent, so the service is built and started by hand
		// from that intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ChannelHeartbtServices.class.getName(), started.getComponent().getClassName());
		ServiceController<ChannelHeartbtServices> service = Robolectric.buildService(ChannelHeartbtServices.class, started)
				.create().startCommand(0, 1);
		// Every view starts the service; a second start adds no second beat.
		service.startCommand(0, 2);
		Engine.User user = Engine.user(SessionManager.getSession());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// One millisecond short of a period, no beat has happened; the first one lands exactly at
		// HEARTBEAT_PERIOD.
		looper.idleFor(Duration.ofMillis(ChannelHeartbtServices.HEARTBEAT_PERIOD - 1));
		assertEquals(0, user.heartbeats);
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(1, user.heartbeats);
		looper.idleFor(Duration.ofMillis(ChannelHeartbtServices.HEARTBEAT_PERIOD));
		assertEquals(2, user.heartbeats);

		CyRemoteView.disconnectAll();
		// Two further periods pass with no beat after the disconnect.
		looper.idleFor(Duration.ofMillis(2 * ChannelHeartbtServices.HEARTBEAT_PERIOD));
		assertEquals(2, user.heartbeats);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
