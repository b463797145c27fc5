/*
 * Shows a list of image paths, passed in the launching Intent, as a swipeable ViewPager with one
 * page per path. Local paths are decoded straight from disk; for the cloud type, each remote path
 * maps to a file under a per-server cache directory, and paths without that file are queued on a
 * bound download service. The service reports progress and completion through an AIDL callback.
 * Decoding runs through myLimitNumThread, and results come back to the UI thread as mHandler
 * messages. workingLists, mExistFiles and mCache are shared by these threads, so they are
 * synchronized collections.
 */
package com.talririo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cloud.talririo.com.R;

import com.talririo.service.MyDownloadService;
import com.talririo.service.downloadClient;
import com.talririo.service.downloadService;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jni.talririo.com.MyLimitNumThread;
import jni.talririo.com.OEMConf;

public class WatcherActivity extends Activity implements ViewPager.OnPageChangeListener {
	private final static String TAG = "WatcherActivity";
	/**
	 * Only a "type" extra equal to this value selects the download path; the extra defaults to -1,
	 * so a missing extra means local files.
	 */
	private final static int TYPE_CLOUD_FILE = 0;
	private ViewPager mPage;
	private ArrayList<Holder> mListViews;
	private ArrayList<String> mPaths = null;
	/**
	 * Updated by onPageSelected and used by getIndex as the fallback when a path is not found.
	 */
	private int mCurrentIndex;
	/**
	 * Window size read in onCreate; getLocalBitmap scales decodes against it.
	 */
	private int mDefWidth = 0;
	private int mDefHeight = 0;
	private String mCurrentPath;
	/**
	 * Downloads requested before the service connected; onServiceConnected sends and clears them.
	 */
	private ArrayList<String> mDownLists = new ArrayList<String>();
	// Filled by the scan thread and the download service's callbacks as well as the UI thread.
	private List<String> workingLists = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Remote paths whose cache file is known to exist, so their pages decode from disk instead of
	 * downloading.
	 */
	private List<String> mExistFiles = Collections.synchronizedList(new ArrayList<String>());
	// Paths just downloaded: a decode failure then does not download them again.
	private ArrayList<String> mDownloaded = new ArrayList<String>();
	private boolean isBind;
	private int mType;
	/**
	 * For the cloud type, onCreate appends the "server" extra and a slash, and the result is
	 * handed to the service with setPath.
	 */
	private String mSavePath = Environment.getExternalStorageDirectory() + "/"
			+ "cloud" + "/" + "cache" + "/";
	public static MyLimitNumThread myLimitNumThread = new MyLimitNumThread();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, SoftReference<Bitmap>> mDefCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private final static int MSG_DOWNLOAD_SUCCESS = 0x00;
	private final static int MSG_DOWNLOAD_ERROR = 0x01;
	private final static int MSG_REFRESH = 0x02;
	private final static int MSG_RELOAD = 0x03;
	private final static int MSG_OOM = 0x04;
	private final static int MSG_NOSUPPORT_BITMAP_TYPE = 0x05;
	private boolean mLogDebugSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLogDebugSwitch = OEMConf.bLogIsDebugPrint;

		setContentView(R.layout.watch_view_page);
		// The "paths" extra must be present: a missing one leaves mPaths null, and mPaths.size()
		// below throws.
		mPaths = getIntent().getStringArrayListExtra("paths");
		mType = getIntent().getIntExtra("type", -1);
		mCurrentPath = getIntent().getStringExtra("currentPath");
		mDefWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mDefHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		mListViews = new ArrayList<Holder>();
		// Holders are built up front, one per path, so a page index, a holder index and a path
		// index are the same number throughout.
		for (int i = 0; i < mPaths.size(); i++) {
			Holder holder = new Holder(this);
			mListViews.add(holder);
		}
		mPage = (ViewPager) this.findViewById(R.id.ibox_watch_vpage);
		Myadapter myadapter = new Myadapter(mListViews);
		mPage.setAdapter(myadapter);
		// A currentPath that is not in the list falls back to mCurrentIndex, which is still 0
		// here, so the pager opens on the first page.
		mPage.setCurrentItem(getIndex(mPaths, mCurrentPath));
		mPage.setOnPageChangeListener(this);

		if (mType == TYPE_CLOUD_FILE) {
			mSavePath += this.getIntent().getStringExtra("server") + "/";
			mkDir(mSavePath);
			boolean fromPhone = getIntent().getBooleanExtra("fromPhone", false);
			// The "/" prefix is added before the scan thread starts, so every getKey call sees the
			// prefixed paths.
			if (fromPhone) {
				initPhonePath();
			}
			// Remember which files are already cached locally
			new Thread() {
				public void run() {
					for (String p : mPaths) {
						if (isFileExist(getKey(p))) {
							mExistFiles.add(p);
						}
					}
				}
			}.start();
		}
	}

	private void initPhonePath() {
		for (int i = 0; i < mPaths.size(); i++) {
			String p = mPaths.get(i);
			mPaths.set(i, "/" + p);
		}
	}

	/**
	 * Views of one page, inflated once and kept for the activity's lifetime; the adapter adds and
	 * removes the same _content view.
	 */
	private class Holder {
		private View _content;
		private MyImageView _watcher;
		private ProgressBar _progress;
		private TextView _dec;
		private ProgressBar _loading;

		public Holder(Context context) {
			super();
			this._content = View.inflate(context,
					R.layout.image_watch_activity, null);
			this._watcher = (MyImageView) this._content
					.findViewById(R.id.ibox_watch_my_load_image);
			this._progress = (ProgressBar) this._content
					.findViewById(R.id.ibox_watch_my_progress);
			this._dec = (TextView) this._content
					.findViewById(R.id.ibox_watch_dec);
			this._loading = (ProgressBar) this._content
					.findViewById(R.id.ibox_watch_loading);
		}
	}

	/**
	 * instantiateItem returns the holder's _content view itself, which is why isViewFromObject
	 * compares by identity.
	 */
	private class Myadapter extends PagerAdapter {
		ArrayList<Holder> listViews;

		public Myadapter(ArrayList<Holder> listViews) {
			super();
			this.listViews = listViews;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * A cloud page already in workingLists is not loaded again; it keeps the default image and
		 * progress bar it had, and the callback finishes it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mType == TYPE_CLOUD_FILE) {
				if (!workingLists.contains(mPaths.get(position))) {
					preRemoteLoad(listViews.get(position), position);
				}
			} else {
				preLocalLoad(listViews.get(position), position);
			}
			container.addView(listViews.get(position)._content, 0);
			return listViews.get(position)._content;
		}

		/**
		 * A page still downloading gets the default image back, so it looks right if the pager
		 * shows it again before the download ends.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(listViews.get(position)._content);
			if (!workingLists.contains(mPaths.get(position))) {
				listViews.get(position)._watcher.setImageBitmap(null);
			} else {
				listViews.get(position)._watcher
						.setImageBitmap(getDefFromCache(WatcherActivity.this,
								R.drawable.ibox_watch_image_def));
			}
		}
	}

	/**
	 * TIFF files go through the native TiffDecoder under the static lock, because the open, read
	 * and close calls work on one shared decoder. Other files are subsampled by width; an
	 * out-of-memory error yields null and posts MSG_OOM.
	 */
	private Bitmap getLocalBitmap(String path, int width, int height) {
		if (path.toLowerCase().endsWith("tif")) {
			Bitmap bitmap = null;
			synchronized (lock) {
				// A file that does not open gives no pixels: no bitmap, and the handle closed.
				if (TiffDecoder.nativeTiffOpen(path) != 0) {
					TiffDecoder.nativeTiffClose();
					return null;
				}
				int bytes[] = TiffDecoder.nativeTiffGetBytes();

				try {
					bitmap = Bitmap.createBitmap(bytes,
							TiffDecoder.nativeTiffGetWidth(),
							TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					mHandler.sendEmptyMessage(MSG_OOM);
				}
				TiffDecoder.nativeTiffClose();
			}
			return bitmap;
		}

		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Only the width sets the step: a 3000-pixel-wide image on a 720-pixel display gives
		// 3000/720 = 4, decoding about 750 pixels wide; a 500-pixel image gives 0, raised to 1.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		options.outWidth = Math.min(options.outWidth, width);
		options.outHeight = Math.min(options.outHeight, height);
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, with no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			mHandler.sendEmptyMessage(MSG_OOM);
		}

		return bitmap;
	}

	/**
	 * Runs on the UI thread from MSG_OOM and drops every cached bitmap reference before asking for
	 * a collection.
	 */
	private void OOMExcpetion() {
		mCache.clear();
		System.gc();
	}

	/**
	 * The path goes into workingLists first, so a page rebuilt meanwhile does not start a second
	 * download; a failed remote call takes it out again so a later visit retries.
	 */
	private void downloadBitmap(Holder holder, final String path) {
		workingLists.add(path);
		if (mService != null) {
			try {
				mService.download(path, getIndex(mPaths, path));
			} catch (RemoteException e) {
				workingLists.remove(path);
				e.printStackTrace();
			}
		} else {
			mDownLists.add(path);
		}
	}

	private Bitmap getDef(Context context, int defId) {
		return BitmapFactory.decodeResource(context.getResources(), defId);
	}

	/**
	 * Keyed by drawable resource id; an entry is decoded again when missing or when its soft
	 * reference has been cleared.
	 */
	private Bitmap getDefFromCache(Context context, int defId) {
		if (mDefCache.get(defId) == null || mDefCache.get(defId).get() == null) {
			mDefCache.put(defId, new SoftReference<Bitmap>(getDef(context,
					defId)));
		}
		return mDefCache.get(defId).get();
	}

	private Bitmap getBitmapFromCache(final String path) {
		return putIntoCache(path);
	}

	private Bitmap putIntoCache(final String path) {
		// Weak references let decoded bitmaps be collected. A cleared entry is decoded again from
		// disk, on whichever thread asks; the bitmap is returned, so it is held until the caller
		// has it.
		WeakReference<Bitmap> cached = mCache.get(path);
		Bitmap bitmap = cached == null ? null : cached.get();
		if (bitmap == null) {
			bitmap = getLocalBitmap(path, mDefWidth, mDefHeight);
			mCache.put(path, new WeakReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/**
	 * Clears the page and shows the spinner, then decodes away from this call and posts the
	 * outcome, with the holder's index as arg1, to mHandler.
	 */
	private void preLocalLoad(final Holder holder, final String path) {
		holder._progress.setVisibility(View.GONE);
		holder._dec.setVisibility(View.GONE);
		holder._watcher.setImageBitmap(null);
		holder._loading.setVisibility(View.VISIBLE);
		myLimitNumThread.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = getBitmapFromCache(path);
				// A cached file that no longer decodes is deleted and downloaded again for cloud
				// files via MSG_RELOAD, unless it was just downloaded.
				if (bitmap == null && mType == TYPE_CLOUD_FILE) {
					msg.what = MSG_RELOAD;
				} else {
					msg.what = MSG_REFRESH;
				}
				msg.obj = path;
				msg.arg1 = mListViews.indexOf(holder);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * An index outside mPaths loads nothing and only shows the last-item toast.
	 */
	private void preLocalLoad(Holder holder, int index) {
		if (index >= 0 && index < mPaths.size()) {
			preLocalLoad(holder, mPaths.get(index));
		} else {
			Toast.makeText(this, R.string.ibox_the_final_one,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Paths not yet cached show the file name, a progress bar and the default image while
	 * downloading. Cached ones are decoded from their local key.
	 */
	private void preRemoteLoad(Holder holder, final String path) {
		if (!mExistFiles.contains(path)) {
			holder._progress.setVisibility(View.VISIBLE);
			holder._dec.setVisibility(View.VISIBLE);
			holder._dec.setText(getName(path));
			holder._watcher
					.setImageBitmap(getDefFromCache(this,
							R.drawable.ibox_watch_image_def));
			downloadBitmap(holder, path);
		} else {
			preLocalLoad(holder, getKey(path));
		}
	}

	private void preRemoteLoad(Holder holder, int index) {
		if (index >= 0 && index < mPaths.size()) {
			preRemoteLoad(holder, mPaths.get(index));
		} else {
			Toast.makeText(this, R.string.ibox_the_final_one,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentIndex = position;
		// With a single page, position 0 is also the last one, so only the last-item toast shows.
		if (position == mPaths.size() - 1) {
			Toast.makeText(this, R.string.ibox_the_final_one,
					Toast.LENGTH_SHORT).show();
		} else if (position == 0) {
			Toast.makeText(this, R.string.ibox_the_first_one,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the first position whose entry equals path, else mCurrentIndex; the loop bound is
	 * taken from mPaths whichever list is passed.
	 */
	private int getIndex(ArrayList<String> lists, String path) {
		int num = mCurrentIndex;
		for (int i = 0; i < mPaths.size(); i++) {
			if (path.equals(lists.get(i))) {
				num = i;
				break;
			}
		}
		return num;
	}

	/**
	 * mkdirs also creates missing parent directories such as cloud and cache.
	 */
	private void mkDir(String path) {
		if (!isFileExist(path)) {
			File file = new File(path);
			file.mkdirs();
		}
	}

	private boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	// Local cache file: the remote path without its first two characters, slashes flattened
	private String getKey(String path) {
		if (path == null) {
			return null;
		}
		// For example "//a/b.jpg" becomes "a/b.jpg" and then "a_b.jpg", appended to mSavePath.
		return mSavePath + path.substring(2).replace("/", "_");
	}

	private String getName(final String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Binds before starting, so a bound connection exists when the service begins; isBind records
	 * whether binding was accepted.
	 */
	private void startService() {
		Intent intent = new Intent(this, MyDownloadService.class);
		isBind = bindService(intent, con, Context.BIND_AUTO_CREATE);
		startService(intent);
	}

	private void stopService() {
		if (isBind) {
			unbindService(con);
			isBind = false;
		}
	}

	// Pool threads decode into it while the UI thread reads and clears it.
	private static Map<String, WeakReference<Bitmap>> mCache = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	/**
	 * Created on the UI thread, so every case may touch views. arg1 is always a page index, so
	 * holder, path and key are looked up before the switch; MSG_OOM is sent empty, so its arg1 is
	 * 0 and the lookups use the first page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.arg1;
			Holder holder = mListViews.get(index);
			String path = mPaths.get(index);
			String key = getKey(path);
			switch (msg.what) {
			case MSG_DOWNLOAD_SUCCESS:
				// The page may have moved since the callback checked, so results more than one
				// page from the current one are dropped.
				if (Math.abs(index - mPage.getCurrentItem()) > 1) {
					return;
				}
				// Marks the path so that, if the fresh file fails to decode, MSG_RELOAD stops
				// instead of downloading it again.
				mDownloaded.add(path);
				preLocalLoad(holder, key);
				break;
			case MSG_DOWNLOAD_ERROR:
				break;
			case MSG_NOSUPPORT_BITMAP_TYPE:
				finish();
				break;
			case MSG_OOM:
				OOMExcpetion();
				break;
			case MSG_REFRESH:
				holder._loading.setVisibility(View.GONE);
				if (mType == TYPE_CLOUD_FILE) {
					// Cloud messages carry the remote path, so the bitmap is fetched under its
					// cache key, the same key the decode stored.
					holder._watcher.setImageBitmap(getBitmapFromCache(key));
				} else {
					holder._watcher.setImageBitmap(getBitmapFromCache(path));
				}
				break;
			case MSG_RELOAD:
				// The unreadable cache file is removed first, so the next visit does not find and
				// decode it again.
				new File(key).delete();
				// remove also clears the mark, so a later visit to this page may download once
				// more.
				if (mDownloaded.remove(path)) {
					holder._loading.setVisibility(View.GONE);
					break;
				}
				mExistFiles.remove(path);
				preRemoteLoad(holder, path);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Static, so TIFF decodes from every instance and thread are serialized on the one native
	 * decoder.
	 */
	public static Object lock = new Object();

	@Override
	protected void onStart() {
		startService();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (mService != null) {
				mService.unRegisterCallback();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		stopService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the process this activity runs in, taking static caches and myLimitNumThread with
		// it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Called by the service. update marks the path as no longer downloading and as cached, then
	 * forwards operation as the message code (MSG_DOWNLOAD_SUCCESS or MSG_DOWNLOAD_ERROR) for
	 * pages within one of the current page.
	 */
	private downloadClient mCallback = new downloadClient.Stub() {

		@Override
		public void update(int operation, String path) throws RemoteException {
			workingLists.remove(path);
			mExistFiles.add(path);
			int index = getIndex(mPaths, path);
			if (Math.abs(index - mPage.getCurrentItem()) > 1) {
				return;
			}
			Message msg = new Message();
			msg.obj = path;
			msg.what = operation;
			msg.arg1 = index;
			mHandler.sendMessage(msg);
		}

		@Override
		public void setProgress(int progress, int total, String path, int index)
				throws RemoteException {
			// index is the page index this activity passed to download, so it picks that page's
			// progress bar.
			mListViews.get(index)._progress.setMax(total);
			mListViews.get(index)._progress.setProgress(progress);
		}
	};

	private downloadService mService;

	/**
	 * On connect, the callback and the save path are set up before the queued downloads are sent.
	 * A RemoteException skips the rest of the loop and the clear, so unsent entries stay queued.
	 */
	private ServiceConnection con = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBind = true;
			mService = downloadService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				mService.setPath(mSavePath);
				// Start the downloads queued before the service was bound
				for (int i = 0; i < mDownLists.size(); i++) {
					String path = mDownLists.get(i);
					mService.download(path, getIndex(mPaths, path));
				}
				mDownLists.clear();
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBind = false;
			mService = null;
		}
	};
}
