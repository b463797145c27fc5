/*
 * Shows a swipeable gallery of images, one page per path passed in the launching intent. Each
 * image is decoded on a background executor. For cloud files (type 0), it is first downloaded into
 * a per-server cache directory on external storage. Page creation calls preRemoteLoad or
 * preLocalLoad; downloads go to myDownThread and decodes to myLimitNumThread, and both report back
 * by posting to mHandler a message whose arg1 is the page index, so that page's Holder is updated
 * on the UI thread. Static state is shared across instances: workingLists for in-flight downloads,
 * FileInfoList for per-cache-file flags, and mCache for weak references to decoded bitmaps. For
 * cloud files a failed decode triggers a download, and a decode that still fails after a download
 * shows the error picture.
 */
package com.talririo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cloud.talririo.com.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jni.talririo.com.MyLimitNumThread;
import jni.talririo.com.NativeFunction;
import jni.talririo.com.OEMConf;
import jni.talririo.com.Progress;
import jni.talririo.com.cylanlib;

public class ImageViewActivity extends Activity implements ViewPager.OnPageChangeListener
{

	private static final String TAG 			= "ImageViewActivity";
	/**
	 * Message codes for mHandler. Every case reads the page index from arg1 except MSG_PROGRESS,
	 * which carries its index in a progressdata object.
	 */
	private static final int MSG_DOWNLOAD_SUCCESS 		= 0;
	private static final int MSG_DOWNLOAD_ERROR 		= 1;
	private static final int MSG_REFRESH 				= 2;
	private static final int MSG_RELOAD 				= 3;
	private static final int MSG_OOM 					= 4;
	private static final int MSG_NOSUPPORT_BITMAP_TYPE 	= 5;
	private static final int MSG_PROGRESS 				= 6;
	private static final int MSG_ERRORFILE 				= 7;
	
	/**
	 * mType value from the "type" extra that selects the download-then-decode path; any other
	 * value decodes the mPaths entries directly as local files.
	 */
	private static final int TYPE_CLOUD_FILE = 0;
	
	/**
	 * Placeholder bitmaps keyed by resource id, read and filled only by getDefFromCache on the UI
	 * thread.
	 */
	private static HashMap<Integer,Bitmap> mDefCache = new HashMap<Integer,Bitmap>();
	// Loader threads put into it while the UI thread reads and clears it.
	private static Map<String,WeakReference<Bitmap>> mCache = Collections.synchronizedMap(new HashMap<String,WeakReference<Bitmap>>());
	/**
	 * Page i of the pager shows mPaths[i] using mListViews[i], so both lists keep the same order
	 * and size.
	 */
	private ArrayList<String> mPaths = null;
	private String SGAServer 		= null;
	private String SessionID 		= null;
	/**
	 * Bit flags per cache file path, the result of getKey; the shown code only sets DOWNLOADED,
	 * once a download has finished with either success or error.
	 */
	private static Map<String,Integer> FileInfoList = Collections.synchronizedMap(new HashMap<String, Integer>());
	public static final int INGORED = 0x01;
	public static final int DOWNLOADED = 0x02;
	public static final int OPENSUCCESS = 0x04;
	
	
	/**
	 * Target size passed to calculateInSampleSize when decoding non-TIFF files.
	 */
	private static final int BitmapWidth 		= 512;
	private static final int BitmapHeight 		= 384;

	private ArrayList<Holder> mListViews 		= null;
	private int mCurrentIndex = 0;
	/**
	 * Original paths taken to be in the cache directory: filled in onCreate from files already on
	 * disk and after every finished download, and a path is dropped again by MSG_RELOAD.
	 */
	private List<String> mExistFiles = Collections.synchronizedList(new ArrayList<String>());
	
	private int mType 					= 0;
	private String mCurrentPath 		= null;

	private int mDefWidth 				= 0;
	private int mDefHeight 				= 0;
	
	private ViewPager mPage 			= null;
	
	private boolean mLogDebugSwitch;  /*日志的调试开关*/
	/**
	 * Loads the native library used by the jni classes; a load failure is only printed, so the
	 * activity still starts.
	 */
	static
	{
		try 
		{
			System.loadLibrary("cycloudjni");
		} catch (UnsatisfiedLinkError e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Base cache directory; onCreate appends the server for cloud files, and getKey builds file
	 * paths under it.
	 */
	private String mSavePath 			= Environment.getExternalStorageDirectory() + "/" + "cloud" + "/" + "cache" + "/";
	
	
	/**
	 * Serialises TIFF decoding, since TiffDecoder is driven through static open, read and close
	 * calls that two loader threads must not interleave.
	 */
	public static  Object tifflock  = new Object();
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

	/**
	 * Records the visible page so getIndex can fall back to it, and toasts at either end; with a
	 * single path, position 0 is also the last, so only the last-item toast appears.
	 */
	@Override
	public void onPageSelected(int position) 
	{
		mCurrentIndex = position;
		if(position == mPaths.size() - 1)
		{
			Toast.makeText(ImageViewActivity.this, R.string.ibox_the_final_one, Toast.LENGTH_SHORT).show();
		}
		else if(position == 0)
		{
			Toast.makeText(ImageViewActivity.this, R.string.ibox_the_first_one, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds one Holder per path and opens the pager at the currentPath extra, which must be
	 * present because getIndex calls equals on it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		NativeFunction.nativeGlobalInit();
		setContentView(R.layout.watch_view_page);
		
		mLogDebugSwitch = OEMConf.bLogIsDebugPrint;
	
		mPaths = getIntent().getStringArrayListExtra("paths");
		
		mType = getIntent().getIntExtra("type", -1);
		
		mCurrentPath = getIntent().getStringExtra("currentPath");
		
		SGAServer = getIntent().getStringExtra("server");
		SessionID = getIntent().getStringExtra("SessionID");
		
		// Screen size that putIntoCache passes on to getLocalBitmap.
		mDefWidth = getWindowManager().getDefaultDisplay().getWidth();
		mDefHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		mListViews = new ArrayList<Holder>();
		for(int index = 0;index < mPaths.size();index ++)
		{
			Holder holder = new Holder(this);
			
			mListViews.add(holder);
		}
		
		mPage = (ViewPager) findViewById(R.id.ibox_watch_vpage);
		
		Myadapter myadapter = new Myadapter(mListViews);
		
		mPage.setAdapter(myadapter);
		
		mPage.setCurrentItem(getIndex(mPaths, mCurrentPath));
		
		mPage.setOnPageChangeListener(this);
		
		if(mType == TYPE_CLOUD_FILE)
		{
			// The colon replace runs on the whole path, so a server of "host:8080" gives a
			// directory ending in "host_8080/".
			mSavePath = mSavePath + getIntent().getStringExtra("server") + "/";
			mSavePath = mSavePath.replace(":", "_");
			mkDir(mSavePath);
			// Prefixing happens before the existence scan so the keys checked here match those
			// built later for the same entries.
			if(getIntent().getBooleanExtra("fromPhone", false))
			{
				initPhonePath();
			}
			for(String path : mPaths)
			{
				if(isFileExist(getKey(path)))
				{
					mExistFiles.add(path);
				}
			}
		}
	}
	
	/**
	 * Prepends "/" to each path in place, e.g. "/pics/a.jpg" becomes "//pics/a.jpg".
	 */
	private void initPhonePath()
	{
		for(int index = 0;index < mPaths.size();index ++)
		{
			String path = mPaths.get(index);
			mPaths.set(index, "/" + path);
		}
	}
	
	//创建目录
	private void mkDir(String entry)
	{
		// mkdirs creates all missing parents; an existing entry, even a plain file, is left
		// untouched.
		if(!isFileExist(entry))
		{
			File file = new File(entry);
			file.mkdirs();
		}
	}
	
	//判断文件是否存在
	private boolean isFileExist(String entry)
	{
		File file = new File(entry);
		return file.exists();
	}
	//计算返回给的缩略图大小
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Only shrinks: an image within reqWidth by reqHeight keeps 1. Otherwise each side's ratio
		// is rounded and the smaller is used. With 512 by 384, a 2048x1536 image gives 4 and 4, so
		// 4; a 1000x300 image gives round(0.78)=1 and round(1.95)=2, so 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * Returns the first position equal to path, or mCurrentIndex when there is none. path
	 * must not be null.
	 */
	private int getIndex(ArrayList<String> lists,String path)
	{
		int index = mCurrentIndex;
		
		for (int i = 0; i < mPaths.size(); i++)
		{
			String temp = lists.get(i);
			
			if(path.equals(temp))
			{
				index = i;
				
				break;
			}
		}
		
		return index;
	}
	/**
	 * Paths with a download in flight, shared by all instances and guarded by synchronizing on the
	 * list itself.
	 */
	public static ArrayList<String> workingLists = new ArrayList<String>();
	public boolean IsDownloading(String path)
	{

        synchronized(workingLists)
        {
    		for (int i = 0; i < workingLists.size(); i++)
    		{
    			if (path.compareTo(workingLists.get(i))==0)
    				 return true;
    		}
    		
    		return false;
        }
	}
	/**
	 * Skips a path already present, so the list never holds duplicates.
	 */
	public void AddToList(String path)
	{
		synchronized(workingLists)
		{
			for (int i = 0; i < workingLists.size(); i++)
			{
				if (path.compareTo(workingLists.get(i))==0)
						return;
			}
			workingLists.add(path);
		}

	}

	/**
	 * Removes the first equal entry; a path not in the list is ignored.
	 */
	public void RemoveFromList(String path)
	{
		synchronized(workingLists)
		{
		    for (int i = 0; i < workingLists.size(); i++)
			{
				if (path.compareTo(workingLists.get(i))==0)
				{
					workingLists.remove(i);
					break;
				}
			}
		}
	}
	/**
	 * Index-based wrappers: an index outside mPaths shows the last-item toast instead of loading.
	 */
	private void preLocalLoad(Holder holder,int index)
	{
		if(index >= 0 && index < mPaths.size())
		{
			preLocalLoad(holder, mPaths.get(index));
		}
		else
		{
			Toast.makeText(this, R.string.ibox_the_final_one, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void preRemoteLoad(Holder holder,int index)
	{
		if(index >= 0 && index < mPaths.size())
		{
			preRemoteLoad(holder, mPaths.get(index));
		}
		else
		{
			Toast.makeText(this, R.string.ibox_the_final_one, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void preRemoteLoad(Holder holder,String mPath)
	{
		// mExistFiles marks paths already on disk. Everything else shows the placeholder and starts
		// a download.
		if(!mExistFiles.contains(mPath))
		{
			holder._progress.setVisibility(View.VISIBLE);
			holder._dec.setVisibility(View.VISIBLE);
			holder._dec.setText(getName(mPath));
			holder._name.setText(getName(mPath));
			holder._watcher.setImageBitmap(getDefFromCache(this,R.drawable.ibox_watch_image_def));
			downloadBitmap(holder,mPath);
		}
		else
		{
			preLocalLoad(holder, getKey(mPath));
		}
	}

	/**
	 * Resets the page to its loading state, then decodes off the UI thread and reports through
	 * mHandler. For cloud files mPath here is a cache path from getKey, not an entry of mPaths.
	 */
	private void preLocalLoad(Holder mHolder,String mPath)
	{
		mHolder._progress.setVisibility(View.GONE);
		mHolder._dec.setVisibility(View.GONE);
		mHolder._watcher.setImageBitmap(null);
		mHolder._loading.setVisibility(View.VISIBLE);
		
		LocalLoadRunnable myLocalLoadRunnable = new LocalLoadRunnable();
		myLocalLoadRunnable.mHolder = mHolder;
		myLocalLoadRunnable.mPath = mPath;
		myLimitNumThread.execute(myLocalLoadRunnable);
	}
	
	/**
	 * Decodes one page's file and posts the outcome; both fields must be set before it is queued.
	 */
	public class LocalLoadRunnable implements Runnable 
	{
		public Holder mHolder;
		public String mPath;
		@Override
		public void run() 
		{
			Message message = new Message();
			
			Bitmap bitmap = null;
			
			try 
			{
				bitmap = getBitmapFromCache(mPath);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// A null cloud bitmap means the cached file failed to decode: if a download already
			// finished for it the page shows an error, otherwise it is downloaded again. Local
			// files always post MSG_REFRESH, which handles a null decode itself.
			if(bitmap == null && mType == TYPE_CLOUD_FILE)
			{
				int temp = 0;
				Integer integer = FileInfoList.get(mPath);
				if( integer != null ) temp = integer ;
				if( DOWNLOADED == (temp & DOWNLOADED))
				{
					message.what = MSG_ERRORFILE;
				}else
				{
					message.what = MSG_RELOAD;
				}
			}
			else
			{
				message.what = MSG_REFRESH;
			}
			
			message.obj = mPath;
			
			// The Holder's position in mListViews is also its index in mPaths.
			message.arg1 = mListViews.indexOf(mHolder);
			
			mHandler.sendMessage(message);
		}
	}
	
	private Bitmap getBitmapFromCache(String path)
	{
		return putIntoCache(path);
	}
	
	// Returns the bitmap it found or decoded, so the GC cannot clear it before the caller has it.
	private Bitmap putIntoCache(String path)
	{
		WeakReference<Bitmap> cached = mCache.get(path);
		Bitmap bitmap = cached == null ? null : cached.get();
		if(bitmap == null)
		{
			bitmap = getLocalBitmap(path, mDefWidth, mDefHeight);
			// A null decode is stored too, as a reference to null, so the next lookup decodes
			// again.
			mCache.put(path,new WeakReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	/**
	 * Switches page Index to the error state: error placeholder, visible name and message, both
	 * spinners hidden.
	 */
	public void ShowErrorBitmapContent(int Index)
	{
		mListViews.get(Index)._dec.setText(getName(mPaths.get(Index)));
		mListViews.get(Index)._name.setText(getName(mPaths.get(Index)));
		mListViews.get(Index)._progress.setVisibility(View.INVISIBLE);
		mListViews.get(Index)._dec.setVisibility(View.VISIBLE);
		mListViews.get(Index)._dec.setText("图片下载失败或者格式不正确.");
		mListViews.get(Index)._watcher.setImageBitmap(getDefFromCache(this,R.drawable.ibox_watch_image_def_error));
		mListViews.get(Index)._watcher.setVisibility(View.VISIBLE);
        mListViews.get(Index)._name.setVisibility(View.VISIBLE);
        mListViews.get(Index)._loading.setVisibility(View.INVISIBLE);
	}
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// MSG_PROGRESS and MSG_OOM leave arg1 at 0, so these lookups read page 0; the progress
			// case uses the index inside its progressdata instead.
			int mIndex = msg.arg1;
			Holder mHolder = mListViews.get(mIndex);
			String mPath = mPaths.get(mIndex);
			String mKey = getKey(mPath);
			switch(msg.what)
			{
				case MSG_DOWNLOAD_SUCCESS:
				{
					try
					{
						// Marks the cache file as downloaded before decoding it, so a failed
						// decode then ends in MSG_ERRORFILE rather than another download.
						Integer integer = FileInfoList.get(mKey);
						if(integer != null)
						   FileInfoList.put(mKey,integer.intValue() | DOWNLOADED );
						else
						   FileInfoList.put(mKey,DOWNLOADED );
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					preLocalLoad(mHolder,mKey);
					break;
				}
				case MSG_DOWNLOAD_ERROR:
				{
					try
					{
						// The same flag on error makes a later load of this page show the error
						// instead of downloading again.
						Integer integer = FileInfoList.get(mKey);
						if(integer != null)
							FileInfoList.put(mKey,integer.intValue() | DOWNLOADED );
						else
							FileInfoList.put(mKey,DOWNLOADED );
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					ShowErrorBitmapContent(mIndex);
					break;
				}
				case MSG_REFRESH:
				{
					try
					{
						mHolder._loading.setVisibility(View.GONE);
						
						mHolder._name.setText(getName(mPath));
						
						mHolder._name.setVisibility(View.VISIBLE);
						
						// Cloud pages look up by cache path, local pages by their own path; if the
						// weak reference was cleared, the file is decoded again here on the UI
						// thread.
						if(mType == TYPE_CLOUD_FILE)
						{
							Bitmap bitmap = getBitmapFromCache(mKey);
							if(bitmap == null)
							{
								ShowErrorBitmapContent(mIndex);
								// This break leaves the switch, skipping the setImageBitmap below.
								break;
							}
							mHolder._watcher.setImageBitmap(bitmap);
						}
						else
						{
	                        Bitmap bitmap = getBitmapFromCache(mPath);
							if(bitmap == null)
							{
								ShowErrorBitmapContent(mIndex);
								break;
							}
                            mHolder._watcher.setImageBitmap(bitmap);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
				case MSG_RELOAD:
				{
					// Removing the path from mExistFiles makes preRemoteLoad download it again
					// instead of looping back to a local load.
					mExistFiles.remove(mPath);
					preRemoteLoad(mHolder,mPath);
					break;
				}
				case MSG_ERRORFILE:
				{
					ShowErrorBitmapContent(mIndex);
					break;
				}
				case MSG_OOM:
				{
					OOMExcpetion();
					break;
				}
				case MSG_NOSUPPORT_BITMAP_TYPE:
				{
					finish();
					break;
				}
				case MSG_PROGRESS:
				{
					progressdata temp = (progressdata) msg.obj;
					mListViews.get(temp.mindex)._progress.setMax(temp.mtotal);
					mListViews.get(temp.mindex)._progress.setProgress(temp.mcurrent);
					mListViews.get(temp.mindex)._dec.setText(getName(temp.mpath));
					mListViews.get(temp.mindex)._dec.setVisibility(View.VISIBLE);
					break;
				}
			}
			super.handleMessage(msg);
		}	
	};
	/**
	 * Shows a dialog whose OK button closes the activity, and drops all cached bitmap references.
	 */
	private void OOMExcpetion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("由于众所周知的OOM问题，请关闭浏览器重新打开本图片。");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ImageViewActivity.this.finish();
			}
		});
		builder.create().show();
		

		mCache.clear();
		
		System.gc();
	}
	
	/**
	 * Names ending in "tif" in any case go through TiffDecoder into an RGB_565 bitmap, all others
	 * through BitmapFactory with subsampling. Open failure, decode failure and OutOfMemoryError
	 * all give null, and the last also posts MSG_OOM.
	 */
	private Bitmap getLocalBitmap(String path,int width,int height)
	{
		if(path.toLowerCase(Locale.getDefault()).endsWith("tif"))
		{
			synchronized (tifflock)
			{
				// A non-zero open result returns null, closing first as on the normal path.
				if(TiffDecoder.nativeTiffOpen(path) != 0)
				{
					TiffDecoder.nativeTiffClose();
					return null;
				}
				
				Bitmap bitmap = null;
				
				int[] temp = TiffDecoder.nativeTiffGetBytes();
				
				try
				{
					bitmap = Bitmap.createBitmap(temp, TiffDecoder.nativeTiffGetWidth(),TiffDecoder.nativeTiffGetHeight(),Bitmap.Config.RGB_565);
				}catch(OutOfMemoryError oom)
				{
					mHandler.sendEmptyMessage(MSG_OOM);
				}
				
				TiffDecoder.nativeTiffClose();
				
				return bitmap;
			}
		}
		else
		{
			//先获取图片的原始尺寸，但是不生成图片
			BitmapFactory.Options options = new BitmapFactory.Options();  
			// The first pass reads only the dimensions into options; the second decodes with the
			// inSampleSize worked out from them.
			options.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options,BitmapWidth,BitmapHeight);
			// 从文件中真正解码图片  
			options.inJustDecodeBounds = false;

			Bitmap bitmap  = null;
			
			try
			{
				bitmap = BitmapFactory.decodeFile(path,options);
				
			}catch(OutOfMemoryError oom)
			{
				mHandler.sendEmptyMessage(MSG_OOM);
			}
			return bitmap;
		}
	}
     /**
      * Forwards download progress for one page to mHandler as MSG_PROGRESS; path and page index
      * are fixed when the download starts.
      */
     private class MyProgress extends Progress{
    	String path;
    	int index;
    	public MyProgress(String path,int index)
    	{
    		this.path =path;
    		this.index = index;
    	}
 		@Override
 		public void setProgress(int current, int total) 
 		{
			if(mHandler == null) return ;
			try {
				
				Message msg = new Message();
	 			msg.obj = new progressdata(current,total,path,index);
	 			msg.what = MSG_PROGRESS;
	 			mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
    }
	/**
	 * Starts at most one download per path across all instances: a path already in workingLists is
	 * skipped.
	 */
	private void downloadBitmap(final Holder holder,final String path)
	{
		if (IsDownloading(path))
			return;
		
        AddToList(path); 
		myDownThread.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Downloads path into its cache file getKey(path), reporting progress through
				// MyProgress; a return code of 0 counts as success.
				int RetCode = cylanlib.downloadIboxbySession(SGAServer,SessionID,path, getKey(path), new MyProgress(path,getIndex(mPaths, path)) );
				
				RemoveFromList(path); 
				
				
				// Recorded even on failure, so a later preRemoteLoad tries the cache file, and the
				// DOWNLOADED flag then turns a failed decode into the error picture.
				mExistFiles.add(path);

				//此下载图片是属于哪个Index的
				int mIndex = getIndex(mPaths, path);
				if(RetCode == 0)
				{
					Message msg = new Message();
					msg.obj = path;
					msg.what = MSG_DOWNLOAD_SUCCESS;
					msg.arg1 = mIndex;
					mHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.obj = path;
					msg.what = MSG_DOWNLOAD_ERROR;
					msg.arg1 = mIndex;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Static executors serving every instance: myLimitNumThread runs decodes and myDownThread runs
	 * downloads.
	 */
	public static  MyLimitNumThread myLimitNumThread = new MyLimitNumThread();
	public static  MyLimitNumThread myDownThread = new MyLimitNumThread();

	/**
	 * Each page object is its Holder's root view, so isViewFromObject compares them directly.
	 */
	private class Myadapter extends PagerAdapter
	{
		ArrayList<Holder> listViews;
		
		public Myadapter(ArrayList<Holder> listViews)
		{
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
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{	
			// A cloud page whose file is still downloading is not reloaded; the download's own
			// message fills it.
			if(mType == TYPE_CLOUD_FILE)
			{
				if(!IsDownloading(mPaths.get(position)))
				{
					preRemoteLoad(listViews.get(position),position);
				}
			}
			else
			{
				preLocalLoad(listViews.get(position), position);
			}
			
			container.addView(listViews.get(position)._content,0);
			return listViews.get(position)._content;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			// A page with no download in flight drops its bitmap; one still downloading gets the
			// placeholder back.
			container.removeView(listViews.get(position)._content);
			if(!IsDownloading(mPaths.get(position)))
			{
				listViews.get(position)._watcher.setImageBitmap(null);	
			}else
			{
				listViews.get(position)._watcher.setImageBitmap(getDefFromCache(ImageViewActivity.this,R.drawable.ibox_watch_image_def));
			}
		}
	}
	
	private Bitmap getDef(Context context,int resID)
	{
		return BitmapFactory.decodeResource(context.getResources(),resID);
	}
	
	/**
	 * Decodes each resource once into the static mDefCache; any exception is printed and gives
	 * null.
	 */
	private Bitmap getDefFromCache(Context context,int resID)
	{
		try
		{
			if(mDefCache.get(resID) == null)
			{
				mDefCache.put(resID, getDef(context,resID));
			}
			
			return mDefCache.get(resID);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Views of one page, inflated once per path in onCreate and reused each time the pager
	 * recreates that page.
	 */
	private class Holder
	{
		private View _content 		= null;
		private MyImageView 	_watcher= null;
		private ProgressBar _progress 	= null;
		private TextView _dec 		= null;
		private TextView _name      = null;
		private ProgressBar _loading= null;
		
		public Holder(Context context)
		{
			_content = View.inflate(context, R.layout.image_watch_activity, null);
			
			_watcher = (MyImageView) _content.findViewById(R.id.ibox_watch_my_load_image);
			
			_progress = (ProgressBar)_content.findViewById(R.id.ibox_watch_my_progress);
			
			_dec = (TextView) _content.findViewById(R.id.ibox_watch_dec);
			
			_loading = (ProgressBar) _content.findViewById(R.id.ibox_watch_loading);
			
			_name = (TextView)_content.findViewById(R.id.ibox_watch_name);
		}
	}
	
    /**
     * Text after the last '/', e.g. "/pics/a.jpg" gives "a.jpg"; a path without '/' is returned
     * whole.
     */
    private String getName(String path)
    {
    	int begin = path.lastIndexOf("/") + 1;
    	return path.substring(begin);
    }

    /**
     * Drops the first two characters and turns the remaining slashes into underscores, e.g.
     * "//pics/a.jpg" gives mSavePath + "pics_a.jpg". Null gives null; a path shorter than two
     * characters throws.
     */
    private String getKey(String path)
    {
    	if(path == null)
    	{
    		return null;
    	}
    	return mSavePath + path.substring(2).replace("/", "_");
    }
    /**
     * Progress snapshot carried by a MSG_PROGRESS message: current and total values, the path and
     * the page index.
     */
    public class progressdata
	{
		public int mcurrent;
		public int mtotal;
		public String mpath;
		public int mindex;
		public progressdata(int current,int total,String path,int index)
		{
			mcurrent = current;
			mtotal = total;
			mpath = path;
			mindex = index;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Ends the whole process after destruction, which also discards the static caches,
		// download list and flags.
		android.os.Process.killProcess(android.os.Process.myPid());  
	}

}
