/*
 * Shows a remote desktop bitmap, scaled through a matrix, and turns touch gestures into mouse,
 * wheel and key input sent through the hosting CyRemoteView. Every touch event goes to a
 * single-finger gesture detector and to a two-finger detector that also carries pinch zoom. The
 * handlers pick between cursor mode (a virtual cursor moved by relative deltas), lock-screen mode
 * (swipes become wheel or key events) and plain scrolling of the host. Delayed work runs through
 * one Handler keyed by the ACT_ codes: region redraws, cursor fling steps, lock-screen scroll
 * steps and throttled cursor moves. start must run before touch input, because the listeners read
 * mConfig and mRemoteView; clearUp releases the player and drops pending messages.
 */
package jni.talririo.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cloud.talririo.com.R;

import java.util.Stack;

public class RDPView extends View {
	/**
	 * Mouse flags are combined with OR, e.g. PRESS|LBUTTON for a press and LBUTTON alone for the
	 * release, since RELEASE is 0.
	 */
	public static final int ICAB_MOUSE_RELEASE = 0x0000;	
	public static final int ICAB_MOUSE_PRESS = 0x8000;
	public static final int ICAB_MOUSE_LBUTTON = 0x1000;
	public static final int ICAB_MOUSE_RBUTTON = 0x2000;
	public static final int ICAB_MOUSE_MBUTTON = 0x4000;
	public static final int ICAB_MOUSE_WHEEL_UP = 0x0280;
	public static final int ICAB_MOUSE_WHEEL_DOWN = 0x0380;
	public static final int ICAB_MOUSE_MOVE = 0x0800;

	/**
	 * Direction values come from the detect methods and travel in message arg1 to
	 * scrollScreenOnScreenLock; HORIZONTAL and VERTICAL only appear in mScrollMode as an axis
	 * choice inside detectmScrollMode.
	 */
	private static final int SCROLL_NONE = -1;
	private static final int SCROLL_UP = 4;
	private static final int SCROLL_DOWN = 5;
	private static final int SCROLL_LEFT = 2;
	private static final int SCROLL_RIGHT = 3;
	private static final int SCROLL_HORIZONTAL = 0;
	private static final int SCROLL_VERTICAL = 1;

	/**
	 * Message "what" codes for mHandler.
	 */
	private static final int ACT_MOVR_CURSOR = 3;
	private static final int ACT_FLING_ONSCREENLOCK = 2;
	private static final int ACT_UPDATE_RECT = 1;
	private static final int ACT_CURSOR_FLING = 0;
	/**
	 * flingCursor schedules at most 40 steps, and step i is delayed by i*30 ms.
	 */
	private static final int CURSOR_FLY_TIMES = 40; // times
	private static final int CURSOR_FLY_DES_RATE = 30; // ms
	
	private final float MINSCALE = 1; // min scale
	private final float MAXSCALE = 4.0f; // max scale
	
	/**
	 * Tolerance used by isAtMaxZoom and isAtMinZoom so float drift near a bound still counts as
	 * the bound.
	 */
	private static final float SCALE_FACTOR_DELTA  = 0.0001f;//fix error of cmp

	public static final String TAG = "RDPView";

	public boolean bScaleed = false;	
	private MediaPlayer mMp = null;

	private Configuration mConfig = null; // lock&cursor mode of env
	private BitmapDrawable mBitmapDrawable; // image source
	private Matrix mMatrix; // graphic opration controller
	/**
	 * Rectangles in view coordinates that wait for redraw; each ACT_UPDATE_RECT message pops one.
	 */
	private Stack<Rect> mInvalidRegions;
	private RectF mInvalidRegionF;
	/**
	 * Kept by moveCursor inside the visible rect, or one pixel past an edge when pushed beyond it.
	 */
	private Point mCursorPoint = new Point(0, 0);// screen level cursor's pos	
	private Point mLastPoint = new Point(0,0);
	/**
	 * Set by calcDefaultZoom and used as the lower bound of pinch zoom, not MINSCALE.
	 */
	float mDefaultScale = 1.0f; // default scale(calculated or cached)
	private float mScale = mDefaultScale;
	private float mStartTouchX, mStartTouchY;
	/**
	 * -1 means no keyboard pan is active; panForKbd stores the absolute offset, onKeyboardHide
	 * restores -1, and setLockScreen picks its size source from it.
	 */
	int mKeyboardOffsetY = -1; // cache for calculation when show keyboard
	private int mBitmapWidth = 0; // source bitmap width
	private int mBitmapHeight = 0; // source bitmap height
	private int mScrollMode;
	private boolean mFirstScroll = false;
	/**
	 * Set by onLockPress and cleared by onLongPressUp; while set, every scroll goes to onDrag
	 * first.
	 */
	private boolean mLongPressed = false; // for b&d	
	/**
	 * True from the left press sent in onDrag until onLongPressUp sends the release.
	 */
	private boolean mDragging = false;

	private GestureDetector mGestureDetector;  // for gestures

	public  DoubleGestureDetector mDoubleGestureDetector;
	private CyRemoteView mRemoteView; // hosted view

	private VelocityTracker mVelocityTracker;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * Velocity threshold in px/s, used both for the lock-screen fling and as the minimum in
	 * flingCursor.
	 */
	private static final int MINVELOCITY_ON_LOCK_SCREEN = 500;
	boolean delay = false;
	public static int icabscroll = 0;
	private float mLastScrollX = 0.0f; // last x passed to detectmScrollMode
	private float mLastScrollY = 0.0f; // last y passed to detectmScrollMode
	private boolean mPinched = false; // a second finger went down since the last onDown
	/**
	 * Set by onConfigurationChanged so that the next onSizeChanged passes true to setLockScreen,
	 * once.
	 */
	boolean bOnConfigured = false;
	@SuppressLint("NewApi")
	private void init(Context context) {
		// Both detectors receive every event through onTouchEvent; the scale detector is nested
		// inside the two-finger one.
		mGestureDetector = new GestureDetector(context, new SimpleGestureDetector());

		mDoubleGestureDetector = new DoubleGestureDetector(context, null, new DoubleGestureListener());
		mDoubleGestureDetector.setScaleGestureDetector(new ScaleGestureDetector(context, new PinchZoomListener()));
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		mInvalidRegions = new Stack<Rect>();
		mInvalidRegionF = new RectF();

		mMatrix = new Matrix(); // default unitmatrix
		// Software layer only on API levels above HONEYCOMB_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) 
			setLayerType(View.LAYER_TYPE_SOFTWARE, null); // may be not a good idea
	}

	public boolean isAtMaxZoom() {
		// With MAXSCALE 4 this is true for any scale above 3.9999.
		return mScale > (MAXSCALE - SCALE_FACTOR_DELTA); // more than max - 0.0001
	}

	public boolean isAtMinZoom() {
		// Measured against mDefaultScale, so a fit scale of 2.5 counts as minimum zoom below
		// 2.5001.
		return mScale < (mDefaultScale + SCALE_FACTOR_DELTA); // less then min + 0.0001
	}

	/**
	 * Only draw the region affected by the coordinates given
	 */
	public void invalidateRegion(Rect rect) {
		// Returns when clearUp has already dropped the matrix.
		if(mInvalidRegionF == null || 
				mInvalidRegions == null || 
				mMatrix == null)
			return;
		if (!rect.isEmpty()) {
			// The rect is in bitmap coordinates and the matrix maps it into view coordinates;
			// roundOut widens it to whole pixels. At scale 2, (10,10,20,20) becomes (20,20,40,40).
			// The caller's Rect is overwritten and kept on the stack, so it must not be reused.
			mInvalidRegionF.set(rect);
			mMatrix.mapRect(mInvalidRegionF); // calculate result region
			mInvalidRegionF.roundOut(rect);
			mInvalidRegions.add(rect);			
			// One message per pushed rect keeps pops in step with pushes.
			mHandler.sendEmptyMessage(ACT_UPDATE_RECT);
		}
	}
	private void touchPlaySound() {
		// Plays only when clickSound is on; the player is created once and reused until clearUp
		// releases it.
		if(!mConfig.clickSound)return;
		if (mMp == null)			
			mMp = MediaPlayer.create(getContext(), R.raw.click);		
		mMp.start();

	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Created on first event and recycled in onUp, so each gesture gets a fresh tracker.
			if (mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			// The non-short-circuit | makes both detectors see every event, even when the first
			// one consumes it.
			return mGestureDetector.onTouchEvent(ev) | mDoubleGestureDetector.onTouchEvent(ev);
		} catch (Exception e) {
			// Any failure, including after clearUp nulls the detector, is logged and the event
			// goes to View's default handling.
			e.printStackTrace();
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * On drag happend
	 * @param e action on remote go with cursor
	 */
	private void onDrag(MotionEvent e) {
		// dx and dy are measured from mStartTouchX/Y, which onLongPress sets to the long-press
		// point.
		Point virtualPoint = touch2Image(e);
		int dx = (int) (e.getX() - mStartTouchX); // calculate dx and dy
		int dy = (int) (e.getY() - mStartTouchY);

		if (!mDragging) {
			// No press is sent until the finger leaves a 10 px box around the long-press point;
			// dx=6, dy=-4 returns here.
			if (Math.abs(dx) < TOUCH_SCROLL_DELTA && Math.abs(dy) < TOUCH_SCROLL_DELTA)
				return;
			mDragging = true;
			mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, virtualPoint.x, virtualPoint.y);
		}

		// In cursor mode the start point advances each call, so dx becomes the step since the last
		// event and the reported point follows the cursor; otherwise dx stays cumulative from the
		// long-press point.
		if (mConfig.cursor) { // only moving position is enabled
			mHandler.removeMessages(ACT_CURSOR_FLING);
			moveCursor(dx, dy);
			mStartTouchX = e.getX();
			mStartTouchY = e.getY();
		}
		if (mDragging) {
			mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, virtualPoint.x, virtualPoint.y); //  may be position moved
		}
	}

	/**
	 * Stores the last click point.
	 */
	public void setLastCliPoint(Point mp){
		// Copies the coordinates, so later changes to mp do not affect the stored point.
		mLastPoint.set(mp.x, mp.y);
	}
	public Point getLastClickPoint() {
		// Returns the internal instance, which onDown overwrites on every touch.
		return mLastPoint;
	}

	/**
	 * To detect correct scroll direction
	 * 
	 * @param ev current excuting event
	 * @param ev2 orig scrolling event of 'ev'
	 * @return best direction(or please check the return's def)
	 */
	private int detectmScrollModeX(MotionEvent ev, MotionEvent ev2) {
		// onScroll passes (e2, e1), so a positive distance means the finger moved right or down
		// since the down event. The dominant axis wins, ties go horizontal, and moves of 1 px or
		// less give SCROLL_NONE: (30,-5) gives SCROLL_RIGHT, (0.5,0.2) gives SCROLL_NONE.
		int scrollMode = SCROLL_NONE;
		float distanceX = ev.getX() - ev2.getX();
		float distanceY = ev.getY() - ev2.getY();
		float scrollErrorUp = 1;
		float scrollErrorDown = 1;
		if (Math.abs(distanceX) >= Math.abs(distanceY)) {
			if ((distanceX > scrollErrorUp || distanceX < -scrollErrorUp)) {
				if (distanceX > 0)
					scrollMode = SCROLL_RIGHT;
				else if (distanceX < 0)
					scrollMode = SCROLL_LEFT;
			}
		} else {
			if ((distanceY > scrollErrorDown || distanceY < -scrollErrorDown)) {
				if (distanceY > 0)
					scrollMode = SCROLL_DOWN;
				else if (distanceY < 0)
					scrollMode = SCROLL_UP;
			}
		}
		return scrollMode;
	}

	/**
	 * This function will detect the scrolling direction , which though or left
	 * ,when it detect first suitable direction it will fix it as the whole
	 * horizontal or vertical !!!
	 * 
	 * @param currentX
	 *            is the x distance
	 * @param currentY
	 *            is the y distance
	 * @param startX
	 *            is the x where the gesture started
	 * @param startY
	 *            is the y where the gesture started
	 * @return SCROLL_LEFT or SCROLL_RIGHT or SCROLL_UP or SCROLL_DOWN or
	 *         SCROLL_NONE
	 */
	private int detectmScrollMode(float currentX, float currentY, float startX,
			float startY) {
		// Choosing an axis needs more than 10 px from the start: start (100,100), current
		// (108,107) gives about 10.6 px, and 8 > 7 picks horizontal.
		int scrollMode = SCROLL_NONE;

		switch (mScrollMode) {
		case SCROLL_HORIZONTAL:
			// Compares with the field mLastScrollX, the x from the previous call, not with the start
			// point. x going from 100 to 120 gives SCROLL_LEFT.
			if (currentX - mLastScrollX > 0)
				scrollMode = SCROLL_LEFT;
			else if (mLastScrollX - currentX > 0)
				scrollMode = SCROLL_RIGHT;
			break;
		case SCROLL_VERTICAL:
			if (currentY - mLastScrollY > 0)
				scrollMode = SCROLL_UP;
			else if (mLastScrollY - currentY > 0)
				scrollMode = SCROLL_DOWN;
			break;
		default:
			float detaX = Math.abs(currentX - startX);
			float detaY = Math.abs(currentY - startY);
			float deta = (float) Math.sqrt(detaX * detaX + detaY * detaY);
			if (deta > 10) {
				if (detaX > detaY) {
					mScrollMode = SCROLL_HORIZONTAL;
				} else {
					mScrollMode = SCROLL_VERTICAL;
				}
				// The recursion runs with the axis now set and compares against mLastScrollX/Y,
				// which still hold the previous call's values.
				scrollMode = detectmScrollMode(currentX, currentY, startX, startY);
			} else {
				scrollMode = SCROLL_NONE;
			}
		}
		// Updated on every call, including the recursive one, so the next call measures from this
		// point.
		mLastScrollX = currentX;
		mLastScrollY = currentY;
		return scrollMode;
	}

	private class DoubleGestureListener implements DoubleGestureDetector.OnDoubleGestureListener {
		/**
		 * Own copy of the last event that crossed the 10 px vertical step; obtained and recycled
		 * only here.
		 */
		private MotionEvent prevEvent=null;
		@Override
		public boolean onDoubleTouchDown(MotionEvent e) {
			prevEvent = MotionEvent.obtain(e);
			// Blocks the lock-screen fling in onUp until the next onDown clears it.
			mPinched = true;
			// Host scrolling stays off while two fingers are down; the up handler restores it from
			// the current mode.
			mRemoteView.setScrollEnabled(false);
			return true;
		}
		@Override
		public boolean onDoubleTouchUp(MotionEvent e) {
			if(prevEvent!=null){
				prevEvent.recycle();
				prevEvent=null;
			}
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
			return true;
		}
		@Override
		public boolean onDoubleTouchSingleTap(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onDoubleTouchScroll(MotionEvent e1, MotionEvent e2) {
			final float TOUCH_SCROLL_DELTA_SCREENLOCK = 10f;
			// Relies on onDoubleTouchDown having stored prevEvent. Moves within 10 px keep the old
			// reference, so small steps add up until one exceeds it.
			float detay = e2.getY() - prevEvent.getY();
			if(detay>TOUCH_SCROLL_DELTA_SCREENLOCK){
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(e2);
			} else if(detay <-TOUCH_SCROLL_DELTA_SCREENLOCK){
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(e2);
			}
			return true;
		}

	}
	/**
	 * Pinch zoom changes mScale and the matrix, then scrolls the host to follow the focus point.
	 */
	private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mRemoteView.setScrollEnabled(false);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float pivotX = detector.getFocusX(); // calculate zoom center
			float pivotY = detector.getFocusY();
			float scaleFactor = detector.getScaleFactor();

			// 1.5 * 1.2 gives 1.8; 3.8 * 1.2 gives 4.56, which the next line clamps to 4.
			mScale *= scaleFactor; // default unit scale 1.0f;
			mScale = Math.max(mDefaultScale, Math.min(mScale, MAXSCALE)); // fix	
			// setScale replaces the whole matrix, so no other transform survives a pinch.
			mMatrix.setScale(mScale, mScale);
			bScaleed = true;			
			// onMeasure then resizes the view to bitmap size times mScale.
			requestLayout();

			// At either bound the scroll is left unchanged.
			if (isAtMinZoom() || isAtMaxZoom()) return true;	// do nothing
			// save the previous scroll offset
			int oldX = mRemoteView.getScrollX();
			int oldY = mRemoteView.getScrollY();
			float oX = oldX * scaleFactor;
			float oY = oldY * scaleFactor;

			float newFocusX = pivotX + oldX; // calculate new focus X
			float newFocusY = pivotY + oldY; // calculate new focus Y
			float nX = newFocusX * scaleFactor;
			float nY = newFocusY * scaleFactor;
			// dX works out to pivotX*(scaleFactor-1); with pivot 200 and factor 1.1 the host
			// scrolls by 20.
			float dX = nX - oX - pivotX; // calculate needed scroll X
			float dY = nY - oY - pivotY; // calculate needed scroll Y

			mRemoteView.scrollBy((int)dX, (int)dY);	// scroll to previous focus
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
		}
	}

	/**
	 * Use to scrolling detail
	 */
	public int DetectImagePosition(){
		// Returns OR-ed edge flags by comparing scroll plus screen size with the scaled bitmap
		// size. With a bitmap 1000 wide, scale 2, screen 800 and scrollX 1200, 2000 >= 2000 sets
		// IMAGE_ON_RIGHT. Without a host it returns 0, the same as no edge.
		if(mRemoteView==null){
			return IMAGE_ON_FAIL;
		}
		int postion = IMAGE_ON_FAIL;
		int scrollx=mRemoteView.getScrollX(), scrolly=mRemoteView.getScrollY();
		int screenwidth = mRemoteView.getScreenWidth();
		int screenheight = mRemoteView.getScreenHeight();
		if(scrollx == 0){
			postion |=IMAGE_ON_LEFT;
		}

		if(scrolly == 0){
			postion |= IMAGE_ON_TOP;
		}

		if(screenheight+scrolly >= (int)(mBitmapHeight*mScale)){
			postion |= IMAGE_ON_BOTTOM;
		}

		if(screenwidth+scrollx >= (int)(mBitmapWidth*mScale)){
			postion|=IMAGE_ON_RIGHT;
		}
		return postion;
	}
	public static int IMAGE_ON_FAIL = 0;
	public static int IMAGE_ON_LEFT = 1;
	public static int IMAGE_ON_RIGHT = 2;
	public static int IMAGE_ON_TOP = 4;
	public static int IMAGE_ON_BOTTOM = 8;
	public static int IMAGE_ON_LEFTTOP = IMAGE_ON_LEFT|IMAGE_ON_TOP;
	public static int IMAGE_ON_LEFTBOTTOM = IMAGE_ON_LEFT|IMAGE_ON_BOTTOM;
	public static int IMAGE_ON_RIGHTTOP = IMAGE_ON_RIGHT|IMAGE_ON_TOP;
	public static int IMAGE_ON_RIGHTBOTTOM = IMAGE_ON_BOTTOM |IMAGE_ON_RIGHT;

	/**
	 * Minimum move in px, used by onDrag before pressing and by onScroll before a horizontal
	 * scroll.
	 */
	private static final float TOUCH_SCROLL_DELTA = 10.0f;

	private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Y of the last accepted lock-screen step; 0 is taken as unset and replaced with the down
		 * point's y.
		 */
		float lastY = 0f;
		int mFixableDis = 5;// minimum vertical move before a lock-screen scroll is sent
		@Override
		public boolean onDown(MotionEvent e) {
			// Cancels queued steps from an earlier lock-screen fling so a new touch stops it.
			mHandler.removeMessages(ACT_FLING_ONSCREENLOCK);
			mFirstScroll = true;
			touchPlaySound();
			mStartTouchX = e.getX();
			mStartTouchY = e.getY();
			// The last click point is stored in view coordinates, not bitmap coordinates.
			mLastPoint.x = (int)mStartTouchX;
			mLastPoint.y = (int)mStartTouchY;
			// A locked swipe compares its first step with the down point.
			mLastScrollX = mStartTouchX;
			mLastScrollY = mStartTouchY;
			mScrollMode = SCROLL_NONE;
			mPinched = false;
			// The host scrolls by itself only when neither cursor nor lock-screen mode is on.
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);			
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			if(mConfig.cursor || mConfig.lockScreen){
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocities in px/s, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialXVelocity = (int) velocityTracker.getXVelocity();
				int initialYVelocity = (int) velocityTracker.getYVelocity();
				// Cursor mode tests the sum of both axes against the system minimum. Lock-screen
				// mode needs one axis above 500, in a gesture that had no second finger.
				if(mConfig.cursor && (Math.abs(initialXVelocity) + Math.abs(initialYVelocity) > mMinimumVelocity)){ // cursor onscreenlock fling support
					// flingCursor gets negated values, and the handler negates them again, so the
					// cursor drifts the way the finger moved.
					flingCursor(-initialXVelocity, -initialYVelocity);
				}else if(mConfig.lockScreen && !mPinched && (Math.abs(initialXVelocity) >MINVELOCITY_ON_LOCK_SCREEN || Math.abs(initialYVelocity)>MINVELOCITY_ON_LOCK_SCREEN)){
					flingOnScreenLock(e, initialXVelocity,
							initialYVelocity);
				}
			}
			// Recycled on every up, whatever the mode.
			if(mVelocityTracker != null){
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean scroll_lock = false;
			// scroll_lock is set when the swipe pushes toward an edge that is already shown, e.g.
			// finger moving up (SCROLL_UP) while the bottom edge is visible.
			int scroll_mode = detectmScrollModeX(e2, e1);
			if(scroll_mode == SCROLL_UP){
				if((DetectImagePosition()& IMAGE_ON_BOTTOM)==0)
					scroll_lock=false;
				else
					scroll_lock=true;
			}
			if(scroll_mode==SCROLL_DOWN){
				if((DetectImagePosition() & IMAGE_ON_TOP)==0)
					scroll_lock=false;
				else
					scroll_lock=true;
			}
			if(scroll_mode==SCROLL_RIGHT){
				if((DetectImagePosition() & IMAGE_ON_LEFT)==0)
					scroll_lock=false;
				else
					scroll_lock=true;
			}
			if(scroll_mode==SCROLL_LEFT){
				if((DetectImagePosition() & IMAGE_ON_RIGHT)==0)
					scroll_lock=false;
				else
					scroll_lock=true;
			}
			// Movement of 1 px or less from the down point on the dominant axis.
			if(scroll_mode == SCROLL_NONE){
				mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
				if (mLongPressed) {
					// A long press takes priority over cursor and lock-screen handling.
					onDrag(e2);
				} else if(mConfig.cursor){						
					mHandler.removeMessages(ACT_CURSOR_FLING);						
					// distanceX is previous minus current x, so the negation gives the finger's
					// own step.
					moveCursor(-(int) distanceX, -(int) distanceY);
					Point virtualPoint = touch2Image(e2);
					// Throttled: onMoveCursor keeps only the latest position and sends it after 20
					// ms.
					onMoveCursor(virtualPoint.x, virtualPoint.y);
					return true;
				}else if(mConfig.lockScreen){		
					Point pt = touch2Image(e2);
					mScrollMode = detectmScrollMode(e2.getX(), e2.getY(),
							e1.getX(), e1.getY());

					if (lastY == 0) {
						lastY = e1.getY();
					}		
					//anti bounce
					if (Math.abs(lastY - e2.getY()) < mFixableDis) {
						mFixableDis += 2;
						if (mFixableDis >= 3 * 5) {
							mFixableDis = 5;
						}
						return false;
					}			
					mFixableDis = 5;
					lastY = e2.getY();
					// The direction goes in arg1 and the bitmap point in obj;
					// scrollScreenOnScreenLock runs 20 ms later.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(
									ACT_FLING_ONSCREENLOCK,
									mScrollMode, 0, pt), 20);

					// Cleared so the next call picks its axis again from the start point.
					mScrollMode = SCROLL_NONE;	
					return true;
				}
			}else{
				// Host scrolling is turned off when the swipe runs into an edge, so this view
				// turns the swipe into remote input instead.
				mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen && (!scroll_lock));
				if (mLongPressed) {
					onDrag(e2);
				} else if(mConfig.cursor){						
					mHandler.removeMessages(ACT_CURSOR_FLING);						
					moveCursor(-(int) distanceX, -(int) distanceY);
					Point virtualPoint = touch2Image(e2);
					onMoveCursor(virtualPoint.x, virtualPoint.y);
					return true;
				} else if(mConfig.lockScreen || scroll_lock){		
					Point pt = touch2Image(e2);
					mScrollMode = detectmScrollMode(e2.getX(), e2.getY(),
							e1.getX(), e1.getY());

					if (lastY == 0) {
						lastY = e1.getY();
					}

					if (Math.abs(distanceX) >= TOUCH_SCROLL_DELTA){
						Point start = touch2Image(e1);
						// The cast happens before the division, so 35.7 gives 3 and -19 gives -1;
						// the scroll is sent at the down point.
						mRemoteView.ICABHScroll(start.x,  start.y, (int)distanceX/10);
					}

					//anti bounce
					if (Math.abs(lastY - e2.getY()) < mFixableDis) {
						mFixableDis += 2;
						if (mFixableDis >= 3 * 5) {
							mFixableDis = 5;
						}
						return false;
					}			
					mFixableDis = 5;
					lastY = e2.getY();
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(
									ACT_FLING_ONSCREENLOCK,
									mScrollMode, 0, pt), 20);

					mScrollMode = SCROLL_NONE;	
					return true;
				}
			}
			// false when no branch consumed the scroll.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			try {
				// Start point for the 10 px drag threshold in onDrag.
				mStartTouchX = e.getX();
				mStartTouchY = e.getY();
				mLongPressed = true;
				mRemoteView.setScrollEnabled(false);

				mRemoteView.onLongPress(touch2Image(e));
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}

		@Override
		public void onLongPressUp(MotionEvent e) {
			// After a drag only the left release is sent; a long press without a drag becomes a
			// right press and release.
			if (mLongPressed) {
				Point virtualPoint = touch2Image(e);
				if (mDragging) {
					mRemoteView.ICABSendMouse(ICAB_MOUSE_RELEASE | ICAB_MOUSE_LBUTTON, virtualPoint.x, virtualPoint.y);
					mDragging = false;
				} else {
					mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_RBUTTON, virtualPoint.x, virtualPoint.y);
					mRemoteView.ICABSendMouse(ICAB_MOUSE_RBUTTON, virtualPoint.x, virtualPoint.y);
				}
			}
			mLongPressed = false;
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			try {
				Point p = touch2Image(event);

				if (mConfig.cursor) {
					mRemoteView.showClick();
				} else {
					Rect rect = new Rect((int) event.getX(),
							(int) event.getY(), (int) event.getX() + 100, (int) event.getY() + 100);
					mRemoteView.showClickAnimation(rect);
				}

				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON,
						p.x, p.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, p.x,
						p.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON,
						p.x, p.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, p.x,
						p.y);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			try {
				Point p = touch2Image(event);

				if (mConfig.cursor) {
					mRemoteView.showClick();
				} else {
					Rect rect = new Rect((int) event.getX(),
							(int) event.getY(), (int) event.getX() + 100, (int) event.getY() + 100);
					mRemoteView.showClickAnimation(rect);
				}
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON,
						p.x, p.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, p.x,
						p.y);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mRemoteView.setScrollEnabled(!mConfig.cursor && !mConfig.lockScreen);
			return true;
		}

	}

	/**
	 * Constructor, no attrs
	 * @param c remote context
	 */
	public RDPView(Context c) {
		super(c, null);
		// Every constructor ends in init, so the detectors, handler targets and matrix exist
		// before any event.
		init(c);
	}

	/**
	 * Constructor, with attrs
	 * @param context remote-desktop context
	 * @param attrs attrs of view
	 */
	public RDPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * Constructor, with attrs and default_style
	 * @param context remote-desktop context
	 * @param attrs attrs of view
	 * @param defStyle default style of View
	 */
	public RDPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	/**
	 * Appearance stage
	 * @param bitmap peer image 
	 * @param config configuration of env
	 * @param remoteView hosting remote-desktop inst
	 */
	public void start(Bitmap bitmap, Configuration config, CyRemoteView remoteView) {
		// Config and host are replaced on every call, but the bitmap and its size are taken only
		// on the first.
		mRemoteView = remoteView;
		mConfig = config;
		// bitmapDrawable
		if (mBitmapDrawable == null) {
			mBitmapWidth = bitmap.getWidth();
			mBitmapHeight = bitmap.getHeight();
			mBitmapDrawable = new BitmapDrawable(getResources(), bitmap);			
			mBitmapDrawable.setBounds(0, 0, mBitmapWidth, mBitmapHeight);

			setMinimumWidth(mBitmapWidth);
			setMinimumHeight(mBitmapHeight);

			// Needs mRemoteView, which is set above, for the screen size.
			calcDefaultZoom();
		}
	}

	/**
	 * Release objects and reset status
	 */
	public void clearUp(){
		if(mMp != null){
			mMp.release();
			mMp = null;
		}
		// Touch events then fail inside onTouchEvent's catch, and invalidateRegion returns early.
		mMatrix = null; // graphic opration controller
		mBitmapDrawable = null;
		mRemoteView = null;
		mGestureDetector = null;
		// Drops pending redraws, fling steps and cursor moves.
		mHandler.removeCallbacksAndMessages(null);
		mInvalidRegions.clear();
	}

	/**
	 * Created on the constructing thread's looper, so every ACT_ message runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACT_UPDATE_RECT:
				try {
					// Pops the newest rect; an empty stack throws and is only logged.
					invalidate(mInvalidRegions.pop()); // Re-draw
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case ACT_CURSOR_FLING:
				// Each fling step cancels a pending throttled move; only the final step (obj true)
				// reports the cursor position.
				mHandler.removeMessages(ACT_MOVR_CURSOR);
				moveCursor(-msg.arg1, -msg.arg2);

				if (msg.obj != null && (Boolean) msg.obj) {
					Point virtualPoint = touch2Image(null);
					onMoveCursor(virtualPoint.x, virtualPoint.y);
				}
				break;
			case ACT_FLING_ONSCREENLOCK:
				// obj holds the point in bitmap coordinates.
				scrollScreenOnScreenLock(msg.arg1, (Point) msg.obj);
				break;
				case ACT_MOVR_CURSOR:						
					if(mRemoteView!= null){
						mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, msg.arg1, msg.arg2);
					}
					break;
			default:
				break;
			}
		}

	};

	/**
	 * Sroll and to send action to remote desktop 
	 * @param scrollMode Direction weather up,right,bottom,,,
	 * @param pt its my last event's coordinates position
	 */
	private void scrollScreenOnScreenLock(int scrollMode, Point pt) {
		// mFirstScroll, set in onDown, makes the first wheel event of a gesture follow a move to
		// the point.
		switch (scrollMode) {
		case SCROLL_DOWN:				
			if (mFirstScroll) {
				mFirstScroll = false;				
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, pt.x, pt.y);
			}
			mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_DOWN,
					pt.x, pt.y);
			break;
		case SCROLL_UP:
			if (mFirstScroll) {
				mFirstScroll = false;
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, pt.x, pt.y);
			}
			mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_UP ,
					pt.x, pt.y);
			break;
		case SCROLL_RIGHT:
			// Horizontal swipes send a key down and up with a fixed code instead of a wheel event.
			mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 205);
			mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 205);
			break;
		case SCROLL_LEFT:
			mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 203);
			mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 203);
			break;	
		}
	}
	/**
	 * When scrolling or fling is inputed on lock screen status,this method will be called
	 * @param ev received event
	 * @param xVelocity fly velocity of x direction
	 * @param yVelocity fly velocity of y direction
	 */
	private void flingOnScreenLock(MotionEvent ev, int xVelocity,int yVelocity){
		// With yVelocity 1200: SCROLL_UP, times min(8,15)=8, step min(4,20)=4. The loop posts y+4,
		// then y+1 with the step cut to 0, and returns on the third pass; the delays i*times are 0
		// and 8 ms.
		try{
			Point pt =touch2Image(ev);
			int times =0, detaX = 0, detaY = 0;
			if(Math.abs(xVelocity) > Math.abs(yVelocity)){
				if(xVelocity == 0)return;
				if(xVelocity>0)
					mScrollMode = SCROLL_LEFT;
				else 
					mScrollMode = SCROLL_RIGHT;
				times = Math.min(Math.abs(xVelocity/150),15);
				detaX	= Math.min(Math.abs(xVelocity/250), 20);
			} else{
				if(yVelocity ==0)return;
				if(yVelocity >0)
					mScrollMode = SCROLL_UP;
				else
					mScrollMode = SCROLL_DOWN;
				times = Math.min(Math.abs(yVelocity/150),15);				
				detaY=Math.min(Math.abs(yVelocity/250), 20);
			}
			for(int i=0;i<times;i++){
				if(detaX==0&& detaY==0)
					return;
				pt.x = pt.x + detaX;
				pt.y= pt.y+detaY;
				detaX=(detaX-3<0?0:detaX-3);
				detaY=(detaY-3<0?0:detaY-3);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(ACT_FLING_ONSCREENLOCK, mScrollMode, 0, new Point(pt)), i*times);
			}
		}finally{
			// Runs on the early returns too, so mScrollMode never keeps the fling direction.
			mScrollMode = SCROLL_NONE;
		}
	}
	/**
	 * When options these choices is happend,this method will be called
	 * 	1 ACTION_MOVE + distance
	 * 2 ACTION_UP + speed_x +speed_y
	 * 3 cursor is enabled
	 * 4 cursor location will be changed
	 * @param xVelocity
	 * @param yVelocity
	 */
	private void flingCursor(int xVelocity, int yVelocity) {
		// Below 500 px/s on both axes the fling is zeroed, so times is 0 and nothing is scheduled.
		if (Math.abs(xVelocity) < MINVELOCITY_ON_LOCK_SCREEN && Math.abs(yVelocity) < MINVELOCITY_ON_LOCK_SCREEN) {
			xVelocity = 0;
			yVelocity = 0;
		}
		// With x=-1200, y=0: 1200/40 = 30 steps, i from 1 to 29, arg1 = -1200/(i*30) gives -40,
		// -20, -13…, delayed 30 to 870 ms.
		int times = Math.min(CURSOR_FLY_TIMES, Math.max(Math.abs(xVelocity / CURSOR_FLY_TIMES), Math.abs(yVelocity / CURSOR_FLY_TIMES)));
		for (int i = 1; i < times; i++) {
			Message msg = mHandler.obtainMessage(ACT_CURSOR_FLING);
			msg.arg1 = xVelocity / (i * CURSOR_FLY_DES_RATE);
			msg.arg2 = yVelocity / (i * CURSOR_FLY_DES_RATE);
			// Only the last step asks the handler to send the cursor position to the remote side.
			msg.obj = (i == times - 1);
			mHandler.sendMessageDelayed(msg, i * CURSOR_FLY_DES_RATE);
		}
	}
	private void onMoveCursor(int x, int y){
		// Removing first collapses rapid calls into one move, sent 20 ms after the last call.
		mHandler.removeMessages(ACT_MOVR_CURSOR);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(ACT_MOVR_CURSOR, x, y),20);		
		
	}
	/**
	 * Move cursor
	 * @param dx
	 * @param dy
	 */
	private void moveCursor(int dx, int dy) {
		Rect screenRect = new Rect();
		// Bounds of the visible part of this view in root coordinates.
		getGlobalVisibleRect(screenRect);

		int oldX = mCursorPoint.x;
		int oldY = mCursorPoint.y;
		// Past an edge the cursor parks one pixel outside it: x 10 with dx -30 gives -1.
		if (mCursorPoint.x + dx <= 0) {
			mCursorPoint.x = -1;
		} else if (mCursorPoint.x + dx >= screenRect.right) {
			mCursorPoint.x = screenRect.right + 1;
		} else
			mCursorPoint.x += dx;

		if (mCursorPoint.y + dy <= 0) {
			mCursorPoint.y = -1;
		} else if (mCursorPoint.y + dy >= screenRect.bottom) {
			mCursorPoint.y = screenRect.bottom + 1;
		} else {
			mCursorPoint.y += dy;
		}
		mRemoteView.moveCursor(screenRect, mCursorPoint);

		// Inside the visible rect nothing scrolls.
		if (screenRect.contains(mCursorPoint.x, mCursorPoint.y))
			return;

		// Per axis, the delta is kept only when that axis went past an edge, so it becomes a host
		// scroll.
		if (dx + oldX > screenRect.left && dx + oldX < screenRect.right) {
			dx = 0;
		}
		if (dy + oldY > 0 && dy + oldY < screenRect.bottom) {
			dy = 0;
		}

		// Large overshoots are cut to a quarter: -80 becomes -20.
		if (Math.abs(dx) > 50) {
			dx /= 4;
		}
		if (Math.abs(dy) > 50) {
			dy /= 4;
		}

		if(dx!=0||dy!=0)
			mRemoteView.scrollBy(dx, dy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rotation flag from onConfigurationChanged is used once, then cleared.
		if (bOnConfigured){ // scale while len screen
			setLockScreen(w, h, true);
			bOnConfigured = false;
		}
		else
			setLockScreen(w, h, false);
	}

	/** 
	 * Layout stage (auto) 
	 * Optimize RemoteViewControl  
	 * */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {			
		// Ignores the measure specs: a 1280x720 bitmap at 1.5 measures 1920x1080.
		setMeasuredDimension((int) (mBitmapWidth * mScale), (int) (mBitmapHeight * mScale));
	}

	/**
	 * Draw stage
	 */
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.save();
			// The matrix is applied before the drawable is drawn at its bitmap bounds; after
			// clearUp the null drawable only logs.
			canvas.concat(mMatrix); // Add the current graphics effects into screen
			mBitmapDrawable.draw(canvas); // setBounds is used to reset image's field
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	int currentOrientationMode = 0;
	/**
	 * Changing between Lan and por
	 * @param newConfig new configuration
	 */
	@Override
	protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
		currentOrientationMode=2;
		super.onConfigurationChanged(newConfig);
		// Returns to fit zoom and the origin, then flags the coming onSizeChanged as a rotation.
		calcDefaultZoom();
		if(mRemoteView!=null)
			mRemoteView.scrollTo(0, 0);
		bOnConfigured = true;
		if (mConfig != null && mConfig.cursor) {
			// After 500 ms, moveCursor(0,0) re-clamps the cursor to the new visible rect and
			// refreshes the host cursor.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					moveCursor(0, 0);
				}
			}, 500);
		}
	}

	/**
	 * Calculate default zoom
	 * */
	void calcDefaultZoom() {
		try {
			if(mRemoteView == null)
				return;
			int screenWidth = mRemoteView.getScreenWidth();
			int sceeenHeight = mRemoteView.getScreenHeight();
			float scaleW = (float) screenWidth / (float) mBitmapWidth;
			float scaleH = (float) sceeenHeight / (float) mBitmapHeight;
			// The larger ratio makes the bitmap cover the screen on both axes: screen 1080x1920
			// with bitmap 1280x720 gives 0.84 and 2.67, so 2.67 and a horizontal scroll.
			mDefaultScale = scaleW > scaleH ? scaleW : scaleH;
			// Discards any pinch zoom.
			mMatrix.setScale(mDefaultScale, mDefaultScale);
			mScale = mDefaultScale;
			requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Reset status and to calculate defualt zoom
	 */
	public void resetBackGroud(){
		try{
			mMatrix.reset();
			calcDefaultZoom();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Convert touch postion to real image position
	 * @param e Touch event
	 * @return Virtual point
	 */
	public Point touch2Image(MotionEvent e) {
		int x = 0;
		int y = 0;
		try {
			// Cursor mode ignores the event, so the handler can pass null; the visible rect offset
			// plus the cursor is divided by the scale. At scale 2, left 400 and cursor x 100 give
			// 250.
			if (mConfig.cursor) {
				Rect windown = new Rect();
				getLocalVisibleRect(windown);
				x = (int) ((windown.left + mCursorPoint.x) / mScale);
				y = (int) ((windown.top + mCursorPoint.y) / mScale);

			} else {
				x = (int) (e.getX() / mScale);
				y = (int) (e.getY() / mScale);
			}
		} catch (Exception e1) {
			// On failure, any coordinate not yet computed stays 0.
			e1.printStackTrace();
		}
		return new Point(x, y);
	}

	public Point remote2local(int x,int y){
		// Inverse of touch2Image, truncating: (250,40) at 1.5 gives (375,60).
		return new Point((int)(x*mScale), (int)(y*mScale));
	}

	/**
	 * Touch keyboard and move screen if needed
	 * 
	 * Describe: It will be called when keyboard is shown on canvas
	 */
	public void panForKbd(Point position) {
		int left = 0;
		int top = 0;
		Rect screenRect = new Rect();
		mRemoteView.getGlobalVisibleRect(screenRect);
		int offsetY = 0;
		if(left > position.y && position.y > top){
			offsetY = 0;
		}else{
			// position is changed in place: a y beyond the view height is replaced, and offsetY
			// puts the point about 1.5 keyboard-tool heights above the visible bottom.
			position.y = (position.y > getHeight())?getHeight()-screenRect.top:position.y;
			offsetY = (int) (position.y-screenRect.bottom+mRemoteView.keyboardToolHeight*1.5+screenRect.top) ;
		}

		int offsetX = 0;
		if(screenRect.right>position.x && position.x > screenRect.left){
			offsetX = 0;
		}else{
			// An x outside the visible rect moves the view horizontally and tells the host the new
			// last click x.
			offsetX = (screenRect.right /2)+(position.x-(screenRect.right-screenRect.left));
			mRemoteView.lastClickChange(position.x, 0);
		}

		// Stored before clamping; any non -1 value makes setLockScreen use the host's current
		// size.
		mKeyboardOffsetY = Math.abs(offsetY);
		// Negative target scrolls become 0.
		offsetX = (mRemoteView.getScrollX()+offsetX<0)?0:offsetX;
		offsetY = (mRemoteView.getScrollY()+offsetY<0)?0:offsetY;
		mRemoteView.scrollTo(offsetX, offsetY);
	}


	/**
	 * according to current layout,try to judge which status can be used
	 * @param layoutWidth 本地界面的宽
	 * @param layoutHeight 本地界面的高
	 * @param isOnSizeChanged 是否旋转
	 */
	void setLockScreen(int layoutWidth, int layoutHeight, boolean isOnSizeChanged) {
		int sceeenWidth = 0;
		int sceeenHeight = 0;
		// Without a keyboard pan the host's screen size is used; otherwise the host's current
		// size, reordered so that landscape has the larger width.
		if(mKeyboardOffsetY==-1){
			sceeenWidth = mRemoteView.getScreenWidth();
			sceeenHeight = mRemoteView.getScreenHeight();
		}else{		
			sceeenWidth = mRemoteView.getWidth();
			sceeenHeight = mRemoteView.getHeight();
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				sceeenWidth = Math.max(sceeenWidth, sceeenHeight);
				sceeenHeight = Math.min(mRemoteView.getWidth(), sceeenHeight);
			} else {
				sceeenHeight = Math.max(sceeenWidth, sceeenHeight);
				sceeenWidth = Math.min(sceeenWidth, mRemoteView.getHeight());
			}
		}
		//标记大小是否一致
		
		if(OEMConf.isAutoLockOnZoom()){
			// With auto lock, the screen locks only when the layout matches that size exactly.
			if (layoutWidth == sceeenWidth
					&& layoutHeight == sceeenHeight) {
				mConfig.lockScreen = true;
			}else
				mConfig.lockScreen = false;
		}else{	
			if(layoutWidth == sceeenWidth &&
					layoutHeight==sceeenHeight){
				mConfig.lockScreen = true;
			} else {
				mConfig.lockScreen = false;
			}
			// Later checks override earlier ones: a pinch zoom locks outside a rotation, an
			// orientation that disagrees with portraitMode unlocks, and a rotation clears
			// bScaleed.
			if(mScale > MINSCALE && !isOnSizeChanged&& bScaleed)
				mConfig.lockScreen = true;
			if(isOnSizeChanged){
				if(mConfig.portraitMode&& getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE){
					mConfig.lockScreen = false;
				}
				else if(!mConfig.portraitMode&& getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
					mConfig.lockScreen = false;
				}
			}
			if(!bScaleed){
				if(mConfig.portraitMode&& getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE){
					mConfig.lockScreen = false;
				}
				else if(!mConfig.portraitMode&& getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
					mConfig.lockScreen = false;
				}
			}
			if(bScaleed && !isOnSizeChanged){
				mConfig.lockScreen = true;
			}
			if(isOnSizeChanged){bScaleed = false;
			}
		}		
		// The host is told the final state on every call, changed or not.
		mRemoteView.sendLockStateChanged(mConfig.lockScreen);
	}

	public void setLockScreen() {
		// Uses the current size and never counts as a rotation.
		setLockScreen(getWidth(), getHeight(), false);
	}

	public void onKeyboardHide() {
		// Acts only while a keyboard pan is active.
		if (mKeyboardOffsetY == -1) return;
		mKeyboardOffsetY = -1;
		setLockScreen();
	}

	public float getScale() {
		return mScale;
	}
	/**
	 * Sets the cursor position
	 * @param cPoint
	 */
	public void setCursorPoint(Point cPoint){
		
		// Copies the coordinates; getCursorPoint returns the internal instance that moveCursor
		// changes.
		mCursorPoint.set(cPoint.x, cPoint.y);
	}
	
	/**
	 * 
	 * @return The postion
	 */
	public Point getCursorPoint() {		
		return mCursorPoint;
	}

}
