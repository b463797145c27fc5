/*
 * Shows a download's progress as a standard compat notification, then turns it into a notice that
 * can open the saved file. The builder set up in the constructor is kept and reused by
 * downloadBegin, downloadRefresh and downloadFinish. Each of these builds it and posts it under
 * getNotifyID(), so every update replaces the same notification.
 */
package com.talririo.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cloud.talririo.com.R;

import java.io.File;

public class DownloadFile extends DownFileNotifyBase {
	public static final String TAG = DownloadFile.class.getName();

	private NotificationCompat.Builder mBuilder;
	
	public DownloadFile(Context context, String url, String savePath, String title, long fileLength) {
		super(context, url, savePath, title, fileLength);
		
		mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(getTitle())
                .setContentText(mContext.getResources().getString(R.string.download_begin))
                .setSmallIcon(R.drawable.ic_menu_download)
        		.setProgress(100, 0, false);
		mBuilder.setTicker(mContext.getString(R.string.download_begin));
		// The empty Intent names no target; it gives the notification a content intent from the
		// start, and downloadFinish may replace it with a view intent.
		Intent notificationIntent = new Intent();
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext,
		        0,
		        notificationIntent,
		        android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

		mBuilder.setContentIntent(notificationPendingIntent);
	}

	@Override
	public void downloadRefresh(int progress) {
        // The maximum is fixed at 100, so progress is a percentage: 42 fills the bar 42 percent.
        mBuilder.setProgress(100, progress, false);
        mNotificationManager.notify(getNotifyID(), mBuilder.build());
	}

	@Override
	public void downloadFinish() {
		// The in-progress notification is removed before the finished one is posted under the same
		// ID.
		mNotificationManager.cancel(getNotifyID());
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_VIEW);
		// getMIMEType is given the title, not the path on disk, so the title decides the type in
		// the view intent.
		notificationIntent.setDataAndType(Uri.fromFile(new File(getSavePath())),
        		getMIMEType(getTitle()));
        if (!checkIntentValid(mContext,
        		notificationIntent)) {
        	// With a maximum of 0 the progress bar is removed, and the content intent stays the
        	// empty one from the constructor.
        	mBuilder.setContentText(mContext.getResources().getString(R.string.no_aap_to_open_file)).setProgress(0, 0, false);
		} else {
			mBuilder.setContentText(mContext.getResources().getString(R.string.download_complete)).setProgress(0, 0, false);
			PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext,
					0,
					notificationIntent,
					android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

			mBuilder.setContentIntent(notificationPendingIntent);
		}
        mNotificationManager.notify(getNotifyID(), mBuilder.build());
		
	}

	@Override
	public void downloadBegin() {
		mNotificationManager.notify(getNotifyID(), mBuilder.build());		
	}

}
