package com.talririo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jni.talririo.com.Progress;
import jni.talririo.com.cylanlib;

/**
 * Downloads cloud drive files through the gateway session, one after another, into the folder
 * set with setPath, and tells the registered client the progress and the result.
 */
public class MyDownloadService extends Service {
	// The client's message codes (WatcherActivity).
	private final static int MSG_DOWNLOAD_SUCCESS = 0x00;
	private final static int MSG_DOWNLOAD_ERROR = 0x01;

	private downloadClient mClient;
	private String mPath;
	private ExecutorService mQueue = Executors.newSingleThreadExecutor();

	private downloadService.Stub mBinder = new downloadService.Stub() {
		@Override
		public void registerCallback(downloadClient client) {
			mClient = client;
		}

		@Override
		public void unRegisterCallback() {
			mClient = null;
		}

		@Override
		public void setPath(String path) {
			mPath = path;
		}

		@Override
		public void download(final String path, final int index) {
			mQueue.execute(new Runnable() {
				@Override
				public void run() {
					fetch(path, index, mPath);
				}
			});
		}
	};

	/**
	 * The local file is dir plus the path less its first two characters, '/' made '_', the name
	 * the client reads it under.
	 */
	private void fetch(final String path, final int index, String dir) {
		String local = dir + path.substring(2).replace("/", "_");
		int ret = cylanlib.downloadIbox(path, local, new Progress() {
			@Override
			public void setProgress(int current, int total) {
				downloadClient client = mClient;
				try {
					if (client != null)
						client.setProgress(current, total, path, index);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		downloadClient client = mClient;
		try {
			if (client != null)
				client.update(ret == 0 ? MSG_DOWNLOAD_SUCCESS : MSG_DOWNLOAD_ERROR, path);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mQueue.shutdown();
		super.onDestroy();
	}
}
