package com.talririo.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into a file and shows it in a notification; subclasses draw the notification.
 * run() does the transfer: downloadBegin, downloadRefresh on each new percent, then
 * downloadFinish, or the notification is taken away when the transfer fails.
 */
public abstract class DownFileNotifyBase implements Runnable {
	private static int sNotifyID = 1000;

	protected Context mContext;
	protected NotificationManager mNotificationManager;
	private String mUrl;
	private String mSavePath;
	private String mTitle;
	private long mFileLength;
	private int mNotifyID;

	public DownFileNotifyBase(Context context, String url, String savePath, String title, long fileLength) {
		mContext = context;
		mUrl = url;
		mSavePath = savePath;
		mTitle = title;
		mFileLength = fileLength;
		mNotifyID = sNotifyID++;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public int getNotifyID() {
		return mNotifyID;
	}

	/**
	 * From the name's extension; any type when the extension is not known. The name is a title, not
	 * a URL: taken as it is, so that names in other scripts keep their extension.
	 */
	public String getMIMEType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	/**
	 * True when some activity can take the intent.
	 */
	public boolean checkIntentValid(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public abstract void downloadBegin();

	public abstract void downloadRefresh(int progress);

	public abstract void downloadFinish();

	@Override
	public void run() {
		downloadBegin();
		boolean written = false;
		try {
			URLConnection connection = new URL(mUrl).openConnection();
			long total = mFileLength > 0 ? mFileLength : connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mSavePath)) {
				written = true;
				byte[] buffer = new byte[4096];
				long done = 0;
				int percent = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (total > 0 && (int) (done * 100 / total) > percent) {
						percent = (int) Math.min(100, done * 100 / total);
						downloadRefresh(percent);
					}
				}
			}
			downloadFinish();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed transfer leaves no part of what it wrote and no notification.
			if (written)
				new File(mSavePath).delete();
			mNotificationManager.cancel(mNotifyID);
		}
	}
}
