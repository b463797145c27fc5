package jni.talririo.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Default thumbnails, decoded once per resource at the thumbnail size.
 */
public class BitmapCache {
	private static BitmapCache sInstance;
	private int mWidth;
	private int mHeight;
	private SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

	private BitmapCache(int cx, int cy) {
		mWidth = cx;
		mHeight = cy;
	}

	/**
	 * Asked at another thumbnail size, a new cache replaces the one before.
	 */
	public static synchronized BitmapCache getInstance(int cx, int cy) {
		if (sInstance == null || sInstance.mWidth != cx || sInstance.mHeight != cy)
			sInstance = new BitmapCache(cx, cy);
		return sInstance;
	}

	/**
	 * flag 0 scales to the thumbnail size, when one is set; any other flag keeps the resource's own
	 * size.
	 */
	public synchronized Bitmap getBitmap(int resId, Context context, int flag) {
		int key = flag == 0 ? resId : -resId;
		Bitmap bitmap = mBitmaps.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null && flag == 0 && mWidth > 0 && mHeight > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
			mBitmaps.put(key, bitmap);
		}
		return bitmap;
	}
}
