/*
 * Tests WatcherActivity, which loads cloud images through the bound MyDownloadService, and also
 * tests that service's AIDL interface directly. open() logs in, creates the service, and registers
 * its binder with the shadow application so the activity's bind receives it. It then starts the
 * activity with the type, server "gw", paths and current path. page() finds a page by its
 * description text, and shown() returns its bitmap or null. The tests cover downloading and
 * caching, a missing file, undecodable cached and local files, a cache that collects right after
 * each put, and the service's callbacks and queue.
 */
package com.talririo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talririo.service.MyDownloadService;
import com.talririo.service.downloadClient;
import com.talririo.service.downloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.talririo.com.R;
import jni.talririo.com.Engine;
import jni.talririo.com.Sessions;
import jni.talririo.com.cylanlib;

@RunWith(RobolectricTestRunner.class)
public class WatcherActivityTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	static View page(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (name.equals(((TextView) pager.getChildAt(i).findViewById(R.id.ibox_watch_dec)).getText().toString()))
				return pager.getChildAt(i);
		// Unlike ImageViewActivityTest's helper, a missing page fails at once.
		throw new AssertionError(name);
	}

	static Bitmap shown(ViewPager pager, String name) {
		ImageView view = (ImageView) page(pager, name).findViewById(R.id.ibox_watch_my_load_image);
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	static ViewPager open(int type, String current, String... paths) {
		cylanlib.UserPassLogin("alice", "secret", "1.0", "", cylanlib.SessionLoginClientTypeAndroidPhone, "", null);
		Application app = RuntimeEnvironment.getApplication();
		MyDownloadService service = Robolectric.buildService(MyDownloadService.class).create().get();
		// Any bind to MyDownloadService gets this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyDownloadService.class),
				service.onBind(new Intent(app, MyDownloadService.class)));
		Intent intent = new Intent(app, WatcherActivity.class).putExtra("type", type).putExtra("server", "gw")
				.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(paths))).putExtra("currentPath", current);
		WatcherActivity activity = Robolectric.buildActivity(WatcherActivity.class, intent).setup().get();
		return (ViewPager) activity.findViewById(R.id.ibox_watch_vpage);
	}

	@Test
	public void cloudImagesThroughBoundService() throws Exception {
		ImageViewActivityTest.image(new File(Engine.drive(), "pics/a.png"), 300, 20, "png");
		ImageViewActivityTest.image(new File(Engine.drive(), "pics/b.png"), 31, 20, "png");
		// The "//" paths become cache names with the slashes dropped and '/' made '_':
		// "//pics/b.png" gives pics_b.png under cache/gw.
		ViewPager pager = open(0, "//pics/b.png", "//pics/a.png", "//pics/b.png", "//pics/none.png");
		Application app = RuntimeEnvironment.getApplication();
		// The activity starts the service as well as binding to it.
		assertEquals(MyDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, pager.getCurrentItem());
		Sessions.waitFor(() -> shown(pager, "a.png") != null && shown(pager, "a.png").getWidth() == 300
				&& shown(pager, "b.png") != null && shown(pager, "b.png").getWidth() == 31);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cloud/cache/gw/pics_b.png").isFile());
		// Waits for the missing file's error, then idles the main looper so the posted page update
		// runs.
		Sessions.waitFor(() -> cylanlib.GetIBoxLastError(app).equals("The file was not found on the cloud drive."));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.ibox_watch_image_def);
		// A missing file leaves the placeholder and an empty, visible progress bar, unlike
		// ImageViewActivity's error page.
		assertTrue(placeholder.sameAs(shown(pager, "none.png")));
		ProgressBar progress = (ProgressBar) page(pager, "none.png").findViewById(R.id.ibox_watch_my_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(0, progress.getProgress());
	}

	@Test
	public void undecodableCachedFileReloadsOnce() throws Exception {
		// A corrupt copy sits in the cache and the drive copy is corrupt too.
		File cached = new File(Environment.getExternalStorageDirectory(), "cloud/cache/gw/pics_bad.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		new File(Engine.drive(), "pics").mkdirs();
		Files.write(new File(Engine.drive(), "pics/bad.png").toPath(), new byte[] { 1, 2, 3 });
		ViewPager pager = open(0, "//pics/bad.png", "//pics/bad.png");
		Sessions.waitFor(() -> pager.getChildAt(0).findViewById(R.id.ibox_watch_loading).getVisibility() == View.GONE);
		// Once loading ends, the undecodable cached copy is gone.
		assertFalse(cached.exists());
	}

	@Test
	public void imageCollectedRightAfterItsDecodeIsShown() throws Exception {
		File png = ImageViewActivityTest.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"), 60, 40, "png");
		Object cache = ReflectionHelpers.getStaticField(WatcherActivity.class, "mCache");
		ReflectionHelpers.setStaticField(WatcherActivity.class, "mCache", ImageViewActivityTest.collectingCache());
		try {
			ViewPager pager = open(1, png.getPath(), png.getPath());
			View page = pager.getChildAt(0);
			Sessions.waitFor(() -> page.findViewById(R.id.ibox_watch_loading).getVisibility() == View.GONE);
			Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ibox_watch_my_load_image)).getDrawable()).getBitmap();
			// A null bitmap turns into a width mismatch rather than a NullPointerException.
			assertEquals(60, shown == null ? 0 : shown.getWidth());
		} finally {
			ReflectionHelpers.setStaticField(WatcherActivity.class, "mCache", cache);
		}
	}

	@Test
	public void undecodableLocalTiffEndsItsLoad() throws Exception {
		File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.tif");
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		ViewPager pager = open(1, bad.getPath(), bad.getPath());
		// Passes once the loading view is hidden, which shows the failed decode still ends the
		// load.
		Sessions.waitFor(() -> pager.getChildAt(0).findViewById(R.id.ibox_watch_loading).getVisibility() == View.GONE);
	}

	@Test
	public void serviceQueuesAndReports() throws Exception {
		ImageViewActivityTest.image(new File(Engine.drive(), "pics/a.png"), 30, 20, "png");
		ImageViewActivityTest.image(new File(Engine.drive(), "pics/b.png"), 30, 20, "png");
		cylanlib.UserPassLogin("alice", "secret", "1.0", "", cylanlib.SessionLoginClientTypeAndroidPhone, "", null);
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		MyDownloadService service = Robolectric.buildService(MyDownloadService.class).create().get();
		// Goes through Stub.asInterface, as a client of the service would.
		downloadService binder = downloadService.Stub.asInterface(service.onBind(new Intent()));
		binder.registerCallback(new downloadClient.Stub() {
			public void update(int operation, String path) {
				told.add(operation + " " + path);
			}

			public void setProgress(int progress, int total, String path, int index) {
				told.add(progress + "/" + total + " " + index);
			}
		});
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Saved files take this directory plus the flattened path, such as pics_a.png.
		binder.setPath(dir + "/");
		// none.png is missing and a.png exists, given indexes 0 and 1.
		binder.download("//pics/none.png", 0);
		binder.download("//pics/a.png", 1);
		// Waits until more than two reports are in and the last is a.png's operation 0.
		Sessions.waitFor(() -> told.size() > 2 && told.get(told.size() - 1).startsWith("0 "));
		long size = new File(Engine.drive(), "pics/a.png").length();
		// The missing file is reported with operation 1, then a.png gets one full size/size
		// progress at index 1 and operation 0.
		assertEquals(Arrays.asList("1 //pics/none.png", size + "/" + size + " 1", "0 //pics/a.png"), told);
		assertEquals(size, new File(dir, "pics_a.png").length());
		// Downloads still run without a callback, as b.png's file shows, but nothing more is
		// reported.
		binder.unRegisterCallback();
		binder.download("//pics/a.png", 1);
		binder.download("//pics/b.png", 2);
		Sessions.waitFor(() -> new File(dir, "pics_b.png").length() == size);
		assertEquals(3, told.size());
	}
}
