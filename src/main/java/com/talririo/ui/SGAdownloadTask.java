/*
 * Runnable that downloads a URL over HTTPS into a file under cloud/SGAdownload on external
 * storage, then builds an intent to install that file as an APK. run does blocking network and
 * file I/O and reports begin, percentage progress and a success flag to the listener, which is
 * optional.
 */
package com.talririo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * SG扩展升级的下载
 * @Title: SGAdownloadTask.java
 */
public class SGAdownloadTask implements Runnable {

	private String mUrl;
	/**
	 * Field initializers run before the constructor body, so the constructor sees this base
	 * directory, creates it, then appends the file name.
	 */
	private String mSavePath = Environment.getExternalStorageDirectory() + "/" + "cloud"
			+ "/" + "SGAdownload" + "/";
	private DownloadListener mDownloadListener;
	
	public SGAdownloadTask(String url, String savePath) {
		mkDir(mSavePath);
		mUrl = url;
		mSavePath = mSavePath + savePath;
	}
	public void setUrl(String url) {
		mUrl = url;
	}
	public void setSavePath(String path) {
		// Replaces the whole path, not just the name under the base directory.
		mSavePath = path;
	}
	public void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;
	}
	public Intent getInstallIntent(Context context){
		Intent intent = null;
		// From API 14 the install action asks for a result and names this app as the installer;
		// older versions fall back to a plain view intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
		    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
		    intent.putExtra("android.intent.extra.INSTALLER_PACKAGE_NAME", context.getPackageName());
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
		}
		intent.setDataAndType(Uri.fromFile(new File(mSavePath)), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
		return intent;
	}
	public static void mkDir(String path) {
		if (!isFileExist(path)) {
			final File file = new File(path);
			file.mkdirs();
		}
	}

	public static boolean isFileExist(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	@Override
	public void run() {
		if (mDownloadListener!=null) {
			mDownloadListener.progressBegin();
		}
		boolean re = false;
		try {
			// The cast requires an https URL; any other scheme fails here with a
			// ClassCastException that is not caught, though the finally block still reports
			// failure.
			HttpsURLConnection urlcon = (HttpsURLConnection)new URL(mUrl).openConnection();
            byte[] bufferBytes = new byte[4096];
            int size;
            int len;
            int filesize;
            urlcon.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            InputStream inputStream = urlcon.getInputStream();
            OutputStream outputStream = new FileOutputStream(mSavePath);
            len = urlcon.getContentLength();
            int progress = -1;
            size = 0;
            filesize = 0;
            while ((progress = inputStream.read(bufferBytes))!=-1) {
				outputStream.write(bufferBytes, 0, progress);
				size+=progress;
				// report progress roughly every 1% of the content length, none when it is unknown
				if (len > 0 && (size>=len/100 || size>len)) {
					// size counts bytes since the last report. With len 1,000,000 the threshold is
					// 10,000, so three 4096-byte reads (12,288) report 1%; below 100 bytes the
					// threshold is 0 and every read reports. The long cast keeps filesize*100 from
					// overflowing int on files over about 21 MB.
					filesize +=size;
					size = 0;
					if (mDownloadListener != null) {
						mDownloadListener.progressChange((int) ((long) filesize*100/len));
					}
				}
			}
            outputStream.close();
            inputStream.close();
            re = true;
		} catch (MalformedURLException e) {
			re = false;
			e.printStackTrace();
		} catch (IOException e) {
			re = false;
			e.printStackTrace();
		}finally {
			if (mDownloadListener!=null) {
				mDownloadListener.progressFinish(re);
			}
		}
	}
	public interface DownloadListener{
		public void progressBegin();
		public void progressChange(int prosess);
		public void progressFinish(boolean succes);
	}
}
