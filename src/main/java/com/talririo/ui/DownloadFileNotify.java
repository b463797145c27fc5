/*
 * Tracks a download in a notification drawn from a custom RemoteViews layout rather than the
 * compat builder. The constructor fills in an icon, a title, a status text and a progress bar with
 * a maximum of 100. downloadRefresh moves the bar. downloadFinish hides the bar and sets a final
 * message, and when checkIntentValid accepts a view intent for the saved file it makes tapping
 * open that file. Each method edits the one Notification object and posts it again under
 * getNotifyID().
 */
package com.talririo.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import cloud.talririo.com.R;

import java.io.File;

public class DownloadFileNotify extends DownFileNotifyBase {
	
	public static final String TAG = DownloadFileNotify.class.getName();

	private Notification mNotification;

	public DownloadFileNotify(Context context, String url, String savePath, String title, long fileLength) {
		super(context, url, savePath, title, fileLength);
		
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 
				0,
				notificationIntent,  
				android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		// The ticker shows the title, and the timestamp is the time the object is constructed.
		mNotification = new Notification(R.drawable.ic_menu_download,
				 getTitle(),
				 System.currentTimeMillis());
		// The layout must contain views with the ids icon, title, dec and notify_progressBar,
		// because each is set by id here and in the other methods.
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification);
		mNotification.contentView = contentView;
		mNotification.contentIntent = contentIntent;
        
		contentView.setImageViewResource(R.id.icon, R.drawable.ic_menu_download);
		contentView.setTextViewText(R.id.title, getTitle());
		contentView.setTextViewText(R.id.dec, mContext.getResources().getString(R.string.download_begin));
		contentView.setProgressBar(R.id.notify_progressBar, 100,0, false);
	}

	@Override
	public void downloadBegin() {
		mNotificationManager.notify(getNotifyID(), mNotification);
	}
	
	@Override
	public void downloadFinish() {
		// Cancelling first removes the progress notification before the finished one is posted
		// under the same ID.
		mNotificationManager.cancel(getNotifyID());
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent.setDataAndType(Uri.fromFile(new File(getSavePath())),
        		getMIMEType(getTitle()));
        if (!checkIntentValid(mContext,
        		notificationIntent)) {
        	mNotification.contentView.setTextViewText(R.id.dec,
        			mContext.getResources().getString(R.string.no_aap_to_open_file));
        	// The bar is set to GONE in both branches, because the download is over whatever the
        	// outcome.
        	mNotification.contentView.setViewVisibility(R.id.notify_progressBar, View.GONE);
		} else {
			mNotification.contentView.setTextViewText(R.id.dec,
					mContext.getResources().getString(R.string.download_complete));
			mNotification.contentView.setViewVisibility(R.id.notify_progressBar, View.GONE);
			
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 
					0,
					notificationIntent,  
	        		android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

			mNotification.contentIntent = contentIntent;
		}
        mNotificationManager.notify(getNotifyID(), mNotification);
		
	}

	@Override
	public void downloadRefresh(int progress) {
		// The same RemoteViews is changed in place and the whole notification is posted again;
		// progress is a percentage of 100.
		mNotification.contentView.setProgressBar(R.id.notify_progressBar, 100, progress, false);
        mNotificationManager.notify(getNotifyID(), mNotification);
	}

}
