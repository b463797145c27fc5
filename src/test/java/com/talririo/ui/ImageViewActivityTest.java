/*
 * Tests ImageViewActivity's pager for cloud images (type 0) and local files (type 1). image()
 * writes a test image with ImageIO, page() finds a created page by its name label, and shown()
 * reads the bitmap that page's ImageView holds. open() logs in through cylanlib, starts the
 * activity with the paths, current path, server and session ID as extras, and returns its
 * ViewPager. WatcherActivityTest reuses image() and collectingCache().
 */
package com.talririo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cloud.talririo.com.R;
import jni.talririo.com.Engine;
import jni.talririo.com.SessionManager;
import jni.talririo.com.Sessions;
import jni.talririo.com.cylanlib;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	static File image(File file, int width, int height, String format) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// A red pixel at (1, 1), read back through the TIFF decoder below; the image must be at
		// least 2x2.
		image.setRGB(1, 1, 0xff0000);
		// Creates folders such as pics under the drive.
		file.getParentFile().mkdirs();
		ImageIO.write(image, format, file);
		return file;
	}

	static View page(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Only pages the pager has already created are searched; a page not built yet gives
			// null.
			if (name.equals(((TextView) page.findViewById(R.id.ibox_watch_name)).getText().toString()))
				return page;
		}
		return null;
	}

	static Bitmap shown(ViewPager pager, String name) {
		View page = page(pager, name);
		ImageView view = page == null ? null : (ImageView) page.findViewById(R.id.ibox_watch_my_load_image);
		// Null until a decoded bitmap is set, so waits can poll on it.
		return view == null || !(view.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static int width(ViewPager pager, String name) {
		Bitmap bitmap = shown(pager, name);
		// 0 while nothing is shown, so waits can compare widths directly.
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	static ViewPager open(int type, String current, String server, String... paths) throws Exception {
		// Logs in first, so SessionManager has a session ID to pass on.
		cylanlib.UserPassLogin("alice", "secret", "1.0", "", cylanlib.SessionLoginClientTypeAndroidPhone, "", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
				.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(paths))).putExtra("type", type)
				.putExtra("currentPath", current).putExtra("server", server)
				.putExtra("SessionID", String.valueOf(SessionManager.getSession())).putExtra("fromPhone", type == 0);
		ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		return (ViewPager) activity.findViewById(R.id.ibox_watch_vpage);
	}

	@Test
	public void cloudImagesPaged() throws Exception {
		for (int i = 0; i < 3; i++)
			image(new File(Engine.drive(), "pics/p" + i + ".png"), 20 + i, 10, "png");
		// The current path is the second of three, so the pager opens at item 1.
		ViewPager pager = open(0, "/pics/p1.png", "gw:443", "/pics/p0.png", "/pics/p1.png", "/pics/p2.png");
		assertEquals(1, pager.getCurrentItem());
		Sessions.waitFor(() -> width(pager, "p0.png") == 20 && width(pager, "p1.png") == 21 && width(pager, "p2.png") == 22);
		// The cache path joins the server with ':' made '_', and the path with its leading slash
		// dropped and '/' made '_': "gw:443" and "/pics/p2.png" give gw_443/pics_p2.png.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cloud/cache/gw_443/pics_p2.png").isFile());
		ProgressBar bar = (ProgressBar) page(pager, "p1.png").findViewById(R.id.ibox_watch_my_progress);
		// The bar's maximum is the file's length, and it is full once loaded.
		assertEquals(new File(Engine.drive(), "pics/p1.png").length(), bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		// Moving to either end shows a toast saying so.
		pager.setCurrentItem(2);
		assertEquals("This is the last picture.", ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(0);
		assertEquals("This is the first picture.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localPngAndTiff() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File png = image(new File(dir, "a.png"), 60, 40, "png");
		File tif = image(new File(dir, "b.tif"), 50, 30, "tiff");
		File bad = new File(dir, "c.tif");
		// Three bytes with a .tif name, which does not decode and so must show the error page.
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		ViewPager pager = open(1, tif.getPath(), null, png.getPath(), tif.getPath(), bad.getPath());
		assertEquals(1, pager.getCurrentItem());
		Sessions.waitFor(() -> shown(pager, "a.png") != null && shown(pager, "b.tif") != null && shown(pager, "c.tif") != null);
		assertEquals(60, shown(pager, "a.png").getWidth());
		assertEquals(40, shown(pager, "a.png").getHeight());
		Bitmap tiff = shown(pager, "b.tif");
		assertEquals(50, tiff.getWidth());
		assertEquals(30, tiff.getHeight());
		// The red pixel from image(), read back with full alpha.
		assertEquals(0xffff0000, tiff.getPixel(1, 1));
		assertErrorPage(pager, "c.tif");
	}

	/** A cache that collects right after each decode is put in, before the page reads it back. */
	static Map<String, WeakReference<Bitmap>> collectingCache() {
		// Forces a collection right after each put, so a page that holds its decode only through
		// the WeakReference would lose it before display.
		return new HashMap<String, WeakReference<Bitmap>>() {
			public WeakReference<Bitmap> put(String path, WeakReference<Bitmap> bitmap) {
				WeakReference<Bitmap> old = super.put(path, bitmap);
				System.gc();
				return old;
			}
		};
	}

	@Test
	public void imageCollectedRightAfterItsDecodeIsShown() throws Exception {
		File png = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"), 60, 40, "png");
		// Swaps the static cache and restores it in finally, so later tests get the real one.
		Object cache = ReflectionHelpers.getStaticField(ImageViewActivity.class, "mCache");
		ReflectionHelpers.setStaticField(ImageViewActivity.class, "mCache", collectingCache());
		try {
			ViewPager pager = open(1, png.getPath(), null, png.getPath());
			Sessions.waitFor(() -> shown(pager, "a.png") != null);
			assertEquals(60, shown(pager, "a.png").getWidth());
		} finally {
			ReflectionHelpers.setStaticField(ImageViewActivity.class, "mCache", cache);
		}
	}

	static void assertErrorPage(ViewPager pager, String name) {
		// The error page shows the error drawable, compared pixel by pixel, along with the error
		// text.
		Bitmap error = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ibox_watch_image_def_error);
		assertTrue(error.sameAs(shown(pager, name)));
		assertEquals("图片下载失败或者格式不正确.", ((TextView) page(pager, name).findViewById(R.id.ibox_watch_dec)).getText().toString());
	}

	@Test
	public void missingCloudFileShowsErrorPage() throws Exception {
		image(new File(Engine.drive(), "pics/ok.png"), 30, 20, "png");
		Files.write(new File(Engine.drive(), "pics/bad.png").toPath(), new byte[] { 1, 2, 3 });
		// none.png is not on the drive and bad.png holds three bytes, so both must end on the
		// error page with the progress bar hidden.
		ViewPager pager = open(0, "/pics/bad.png", "err", "/pics/none.png", "/pics/bad.png", "/pics/ok.png");
		Sessions.waitFor(() -> width(pager, "ok.png") == 30
				&& page(pager, "none.png").findViewById(R.id.ibox_watch_my_progress).getVisibility() == View.INVISIBLE
				&& page(pager, "bad.png").findViewById(R.id.ibox_watch_my_progress).getVisibility() == View.INVISIBLE);
		// The pager stays on the current path's item after the failures.
		assertEquals(1, pager.getCurrentItem());
		assertErrorPage(pager, "none.png");
		assertErrorPage(pager, "bad.png");
	}
}
