/*
 * Tests that downloads built on DownFileNotifyBase post a progress notification, update it partway
 * and end it with an open intent or a message. A local HttpServer serves /notes.txt in two halves,
 * each held back by a latch. This lets follow() see the notification at 0% before any byte arrives
 * and at 50% after the first half. shown() turns a notification into one string, read from either
 * the standard extras or the custom download layout. tearDown releases both latches before
 * stopping the server, so a handler thread waiting on them can end.
 */
package com.talririo.ui;

import static android.app.Notification.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cloud.talririo.com.R;
import jni.talririo.com.Sessions;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotifyTest {
	/**
	 * 10000 zero bytes, served as two halves of 5000, so the midpoint reads as 50%.
	 */
	private static final byte[] BODY = new byte[10000];
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager mNotes = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * mGo holds back the response headers; mRest holds back the second half.
	 */
	private final CountDownLatch mGo = new CountDownLatch(1), mRest = new CountDownLatch(1);
	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		// Serves half the file, then the rest when the test lets it.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/notes.txt", exchange -> {
			try {
				mGo.await();
				// The full length is declared up front; the test that passes length 0 relies on
				// the download taking it from here.
				exchange.sendResponseHeaders(200, BODY.length);
				OutputStream out = exchange.getResponseBody();
				out.write(BODY, 0, 5000);
				out.flush();
				mRest.await();
				out.write(BODY, 5000, 5000);
				out.close();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		mGo.countDown();
		mRest.countDown();
		mServer.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name;
	}

	/** What the download's notification shows: its text and its bar's progress, or "gone". */
	private String shown(DownFileNotifyBase download) {
		Notification note = mNotes.getNotification(download.getNotifyID());
		// No notification under that ID, as after the 404 below removed it.
		if (note == null)
			return null;
		Bundle x = note.extras;
		// Without the custom layout, the text comes from EXTRA_TEXT, and a progress maximum of 0
		// means no bar, shown as "gone".
		if (note.contentView == null || note.contentView.getLayoutId() != R.layout.download_notification)
			return x.get(EXTRA_TEXT) + " " + (x.getInt(EXTRA_PROGRESS_MAX) == 0 ? "gone" : x.getInt(EXTRA_PROGRESS) + "%");
		// Inflates the custom RemoteViews to read its title, description and bar.
		View view = note.contentView.apply(mApp, null);
		ProgressBar bar = view.findViewById(R.id.notify_progressBar);
		return ((TextView) view.findViewById(R.id.title)).getText() + ": " + ((TextView) view.findViewById(R.id.dec)).getText() + " "
				+ (bar.getVisibility() == View.GONE ? "gone" : bar.getProgress() + "%");
	}

	/** Runs the download as its caller does, on a thread of its own, and follows its notification. */
	private void follow(DownFileNotifyBase download, String begin, String half, String end) throws Exception {
		Thread thread = new Thread(download);
		thread.start();
		// The 0% state must be seen before mGo lets any bytes out.
		Sessions.waitFor(() -> begin.equals(shown(download)));
		mGo.countDown();
		Sessions.waitFor(() -> half.equals(shown(download)));
		mRest.countDown();
		// Waits up to ten seconds; the checks after it show whether the download ended in time.
		thread.join(10000);
		assertEquals(end, shown(download));
		assertArrayEquals(BODY, Files.readAllBytes(new File(download.getSavePath()).toPath()));
	}

	@Test
	public void downloadFileOpensTheFinishedFile() throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Text");
		// Registers one activity that views text/plain, so the finished file has something to open
		// it; the next test registers none.
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("text/plain");
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		File saved = new File(mApp.getFilesDir(), "notes.txt");
		DownloadFile download = new DownloadFile(mApp, url("notes.txt"), saved.getPath(), "会议 notes.txt", BODY.length);
		follow(download, "Download started 0%", "Download started 50%", "Download complete gone");
		// The finished notification's content intent views the saved file with its MIME type.
		Intent open = shadowOf(mNotes.getNotification(download.getNotifyID()).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("text/plain", open.getType());
	}

	@Test
	public void downloadFileNotifySaysWhenNothingCanOpenIt() throws Exception {
		File saved = new File(mApp.getFilesDir(), "report.xyz");
		// No length given: the server's is taken.
		DownloadFileNotify download = new DownloadFileNotify(mApp, url("notes.txt"), saved.getPath(), "report.xyz", 0);
		follow(download, "report.xyz: Download started 0%", "report.xyz: Download started 50%",
				"report.xyz: No application can open this file. gone");
		// With no viewer, the content intent carries no action.
		assertNull(shadowOf(mNotes.getNotification(download.getNotifyID()).contentIntent).getSavedIntent().getAction());

		// A 404 takes its notification away and leaves what an earlier download saved at that path.
		DownloadFileNotify refused = new DownloadFileNotify(mApp, url("missing"), saved.getPath(), "report.xyz", 0);
		// Run on the test thread; the 404 is answered without reaching the latched handler.
		refused.run();
		assertNull(mNotes.getNotification(refused.getNotifyID()));
		// The failed download leaves the earlier file at that path whole.
		assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
	}
}
