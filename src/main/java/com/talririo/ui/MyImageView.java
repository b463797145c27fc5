/*
 * Image view that zooms with a pinch and, once enlarged, pans with one finger. Each event reaches
 * a ScaleGestureDetector first, whose listener scales the view and sets mMode; onTouchEvent then
 * reads mMode to decide whether a drag pans. The pan offset in mTotalX and mTotalY is bounded by
 * the window frame saved after each pinch and undone when the next pinch begins.
 */
package com.talririo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 
 *MyImageView ，支持双指缩放
 */
public class MyImageView extends ImageView{

	private static final float SCALE_LIMIT_MAX = 2;
	private static final float SCALE_LIMIT_MIN = 0.3f;
	private static final int MODE_NONE = 0;
	private static final int MODE_SCALE = 1;
	private static final int MODE_SCROLL = 2;
	private int mLastTouchX;
	private int mLastTouchY;
	private int mTotalX;
	private int mTotalY;
	private Rect mVisibleRect = new Rect();
	private float mScale = 1.0f;
	private ScaleGestureDetector mScaleGestureDetector;
	public int mMode = MODE_NONE;
	
	public MyImageView(Context context) {
		super(context);
		init(context);
	}
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleDetectorListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs before the switch so onScale can set MODE_SCALE for this same event.
		mScaleGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = (int) event.getRawX();
			mLastTouchY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Before any pinch, drags are left unconsumed.
			if (mMode == MODE_NONE) return false;
			if (mMode == MODE_SCROLL) {
				scroll((int)(mLastTouchX-event.getRawX()), (int)(mLastTouchY-event.getRawY()));
				mLastTouchX = (int) event.getRawX();
				mLastTouchY = (int) event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mMode == MODE_NONE) return false;
			// On lift, zoom below 1 snaps back to 1; above 1 turns on panning, and exactly 1
			// clears the mode.
			if (mScale < 1f){
				mScale = 1;
				setScale(mScale);
			}
			if (mScale > 1f) {
				mMode = MODE_SCROLL;
			}else {
				mMode = MODE_NONE;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void setScale(float scale) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
		setScaleX(scale);
		setScaleY(scale);
	}

	private void scroll(int deltaX, int deltaY) {
		// Half the amount by which the scaled view exceeds the visible frame; width 1000 at scale
		// 2 in a 1080 frame gives (2000-1080)/2 = 460.
		int maxDeltaX = (int) (mScale*getWidth()-mVisibleRect.width())/2;
		int maxDeltaY = (int) (mScale*getHeight()-mVisibleRect.height())/2;
		if (maxDeltaX < 0) {
			deltaX = 0;
		}
		if (maxDeltaY < 0) {
			deltaY = 0;
		}
		// A step that would carry the total past the bound is dropped whole, not clipped.
		if (Math.abs(mTotalX+deltaX) > maxDeltaX) {
			deltaX = 0;
		}
		if (Math.abs(mTotalY+deltaY) > maxDeltaY) {
			deltaY = 0;
		}
		mTotalX += deltaX;
		mTotalY += deltaY;
		
		scrollBy(deltaX, deltaY);
	}
	
	private class ScaleDetectorListener implements ScaleGestureDetector.OnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mMode = MODE_SCALE;
			float scale = mScale*detector.getScaleFactor();
			if (scale > mScale) {
				// Each callback moves the zoom by at most 1.25x up or 0.8x down, within 0.3 to 2;
				// at 1.6 a factor of 1.5 gives 2.4, limited to 2.
				float tmp = Math.min(scale, mScale*1.25f);
				mScale = Math.min(SCALE_LIMIT_MAX,tmp);
			}else {
				float tmp = Math.max(scale, mScale*0.8f);
				mScale = Math.max(SCALE_LIMIT_MIN,tmp);
			}
			setScale(mScale);
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Undoing the pan lets the bound in scroll count from zero again after onScaleEnd.
			scrollBy(-mTotalX, -mTotalY);
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			getWindowVisibleDisplayFrame(mVisibleRect);
			mTotalX = mTotalY = 0;
		}
		
	}
}
