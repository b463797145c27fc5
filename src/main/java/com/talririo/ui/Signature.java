/*
 * Activity where the user draws a signature on a local HTML page in a WebView. Confirming through
 * the ok button or the page's openImage call takes the WebView's drawing cache, shrinks it by an
 * integer sample factor towards 128x96, writes it as JPEG to cloud/Signature.jpg on external
 * storage and returns that path in the "info" extra with RESULT_OK. Cancel finishes with no
 * result; clear reloads the page.
 */
package com.talririo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cloud.talririo.com.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jni.talririo.com.OEMConf;

/**
 * Signature.java 手写签名
 */
public class Signature extends Activity implements View.OnClickListener {
	private static final String TAG = "Signature";
	private static boolean mLogDebugSwitch;
	public WebView webView;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);
		mLogDebugSwitch = OEMConf.bLogIsDebugPrint;
		
		webView = (WebView) findViewById(R.id.webview);
		// Needed so getDrawingCache in captureWebViewVisibleSize returns the drawn page.
		webView.setDrawingCacheEnabled(true);// 启用WebView缓存
		webView.getSettings().setJavaScriptEnabled(true);// 启用js
		/**
		 * 对JavaScript函数进行映射，前者是Java端，后面是JS端
		 * */
		webView.addJavascriptInterface(
				new JavascriptInterface(Signature.this), "imagelistner");
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.loadUrl("file:///android_asset/index.html");
		webView.requestFocus();
		webView.requestFocusFromTouch();

		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);

	}

	public static void saveMyBitmap(Bitmap mBitmap) throws IOException {
		if (mBitmap == null)
			return;
		
		
		Bitmap sbitmap = null;
		try {
			// A failure to scale is logged and the full bitmap is saved instead.
			sbitmap = bitmapZoomBySize(mBitmap, 128,96);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "cloud" + "/" + "Signature" + ".jpg");
		try {
			// The cloud folder may not be there yet.
			f.getParentFile().mkdirs();
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			if (sbitmap!= null){
				sbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}else{
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			if (null != sbitmap)
				sbitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据目标图片的尺寸进行压缩
	 * @param bitmap 原Bitmap
	 * @param destWidth
	 * @param destHeight
	 * @return
	 */
	public static Bitmap bitmapZoomBySize(Bitmap bitmap, int destWidth, int destHeight) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		log("bitmapZoomBySize-srcWidth=" + srcWidth + ", srcHeight=" + srcHeight + "; newWidth=" + destWidth+ ", newHeight=" + destHeight);
		int sampleSize = 0;
		int mod_w = srcWidth/destWidth;//宽的采样倍数-向下取整数
		int mod_h = srcHeight/destHeight;//高的采样倍数

		// Takes the larger of the two floored ratios, e.g. 1080x720 gives 8 and 7, so 8; a source
		// smaller than 128x96 gives 0.
		if (mod_w > mod_h) {
			sampleSize = mod_w;
		}else {
			sampleSize = mod_h;
		}
		return bitmapZoomByScale(bitmap, sampleSize);
	}
	
	/**
	 * 根据源Bitmap对象和缩放倍数获取缩放Bitmap
	 * 
	 * @param srcBitmap
	 * @param scale
	 * @return
	 */
	public static Bitmap bitmapZoomByScale(Bitmap srcBitmap, int scale) {
		log("bitmapzoomByScale-sampleSize=" + scale);
		// A ratio of 0 from a small source becomes 1, keeping full size.
		if (scale <= 0) {
			scale = 1;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// The decoder uses powers of two, rounding other values down, so 8 turns 1080x720 into
		// 135x90 while 7 would act as 4.
		options.inSampleSize = scale;// 缩放比例
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Sampling applies only when decoding, so the bitmap is re-encoded to JPEG bytes first;
		// the result loses any transparency.
		srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 把位图转换成流
		InputStream inputstream = new ByteArrayInputStream(baos.toByteArray());
		Bitmap dstBitmap = BitmapFactory.decodeStream(inputstream, null, options);
		try {
			baos.flush();
			baos.close();
			inputstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed decode returns the source unchanged.
		if (dstBitmap != null) {
			return dstBitmap;
		} else {
			return srcBitmap;
		}
		
	}

	public class JavascriptInterface {

		public JavascriptInterface(Context ctx) {
		}

		/**
		 * 保存签名图片并把路径作为结果返回
		 */
		@android.webkit.JavascriptInterface
		public void openImage() {
			// Methods exposed to page script are called off the UI thread, so saving and finishing
			// are posted to it.
			runOnUiThread(new Runnable() {

				public void run() {
					try {
						saveMyBitmap(captureWebViewVisibleSize(webView));
					} catch (IOException e) {
						e.printStackTrace();
						// Nothing saved: no path for the caller.
						finish();
						return;
					}				
					Intent intent = new Intent();
					// Must match the path saveMyBitmap writes.
					intent.putExtra("info", Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/"
							+ "cloud"
							+ "/"
							+ "Signature"+ ".jpg");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	/**
	 * webview缓存的图片
	 * 
	 * @param webView
	 * @return
	 */
	private Bitmap captureWebViewVisibleSize(WebView webView) {
		// The drawing cache may be null, in which case saveMyBitmap returns without writing.
		return webView.getDrawingCache();

	}

	/**
	 * webview全部内容生成的图片
	 * 
	 * @param webView
	 * @return
	 */
	private Bitmap captureWebView(WebView webView) {
		// Draws the full page content, not only the visible part, into an ARGB_8888 bitmap of the
		// picture's size.
		Picture snapShot = webView.capturePicture();

		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}

	/**
	 * 整个界面生成的图片
	 * 
	 * @param mActivity
	 * @return
	 */
	private Bitmap captureScreen(Activity mActivity) {
		// Captures the whole window, buttons included, by drawing the decor view into a bitmap of
		// its size.
		View cv = mActivity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		cv.draw(canvas);
		return bmp;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			try {
				saveMyBitmap(captureWebViewVisibleSize(webView));
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing saved: no path for the caller.
				finish();
				return;
			}

			Intent intent = new Intent();
			// Must match the path saveMyBitmap writes.
			intent.putExtra("info", Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "cloud"
					+ "/"
					+ "Signature" + ".jpg");
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.cancle) {
			finish();
		} else if (v.getId() == R.id.clear) {
			// 只是在界面中擦除，不处理缓存
			webView.loadUrl("file:///android_asset/index.html");
		}
	}

	public static void log(String msg){
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Touches that reach the activity return focus to the WebView so it keeps getting
			// input.
			webView.requestFocus();
			webView.requestFocusFromTouch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}
}
