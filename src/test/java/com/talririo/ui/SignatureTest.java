/*
 * Tests the Signature activity, which loads the asset page into a WebView. Either the OK button or
 * the page's "imagelistner" JavaScript bridge saves the drawing as a scaled JPEG at
 * cloud/Signature.jpg, then finishes with RESULT_OK and the path in "info". If the file cannot be
 * written, the activity finishes with RESULT_CANCELED. Clear reloads the page, and cancel finishes
 * with no result and no file.
 */
package com.talririo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cloud.talririo.com.R;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

	private static Signature open() {
		Signature activity = Robolectric.buildActivity(Signature.class).setup().get();
		assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
		// Robolectric's WebView keeps no frame of its own: give it the size a device's layout would.
		ReflectionHelpers.setField(activity.webView, "mRight", 320);
		ReflectionHelpers.setField(activity.webView, "mBottom", 400);
		return activity;
	}

	private static void assertSaved(Signature activity) throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "cloud/Signature.jpg");
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(saved.getPath(), shadow.getResultIntent().getStringExtra("info"));
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		// 320x400 sampled by max(320 / 128, 400 / 96) = 4.
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The sample size of 4 turns 320x400 into 80x100.
		assertEquals(80, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
		// Deleted so the next save in the same test is checked afresh.
		assertTrue(saved.delete());
	}

	@Test
	public void okAndThePagesBridgeSaveTheDrawing() throws Exception {
		Signature activity = open();
		activity.findViewById(R.id.ok).performClick();
		assertSaved(activity);

		activity = open();
		((Signature.JavascriptInterface) shadowOf(activity.webView).getJavascriptInterface("imagelistner")).openImage();
		assertSaved(activity);
	}

	@Test
	public void unsavedDrawingGivesNoResult() {
		// A folder where the file goes: the drawing cannot be written there.
		File saved = new File(Environment.getExternalStorageDirectory(), "cloud/Signature.jpg");
		// A directory made at the file's path.
		assertTrue(saved.mkdirs());
		Signature activity = open();
		activity.findViewById(R.id.ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		activity = open();
		((Signature.JavascriptInterface) shadowOf(activity.webView).getJavascriptInterface("imagelistner")).openImage();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Removes that empty directory for later tests.
		assertTrue(saved.delete());
	}

	@Test
	public void clearReloadsAndCancelGivesNoResult() {
		Signature activity = open();
		WebView web = activity.webView;
		// Loads another page first, so the reload on clear is visible.
		web.loadUrl("about:blank");
		activity.findViewById(R.id.clear).performClick();
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.cancle).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Cancel sets no result intent and writes no file.
		assertNull(shadowOf(activity).getResultIntent());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cloud/Signature.jpg").exists());
	}
}
