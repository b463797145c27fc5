/*
 * Turns single-finger touch events into callbacks on one listener: down, tap, confirmed single
 * tap, double tap, long press and its end, scroll, fling and each lift. onTouchEvent keeps the
 * state of the current touch in fields. Two runnables posted to a main-looper handler fire the
 * long press and the single-tap confirm after their timeouts, and later events that rule them out
 * remove them. A second finger or a cancel drops pending taps and the long press.
 */
package jni.talririo.com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * One-finger gestures, as android's detector gives them, with two more callbacks: onUp on every
 * lift of the finger, and onLongPressUp when a long press ends. Moves that leave the tap region
 * during a long press still reach onScroll, so a long press can turn into a drag.
 */
public class GestureDetector {

	/**
	 * Listener base with empty defaults; the value onUp returns is or-ed into what onTouchEvent
	 * returns for ACTION_UP.
	 */
	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}

		public void onLongPressUp(MotionEvent e) {
		}
	}

	// Used when no context gives the scaled value.
	private static final int DOUBLE_TAP_SLOP = 100;

	/**
	 * Kept squared so the slop checks compare dx*dx+dy*dy without a square root; a slop of 8 px
	 * gives 64.
	 */
	private int mTouchSlopSquare;
	private int mDoubleTapSlopSquare;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private SimpleOnGestureListener mListener;
	/**
	 * Bound to the main looper, so the long-press and tap-confirm runnables run on the main thread
	 * whichever thread feeds the events.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private MotionEvent mCurrentDownEvent;
	private MotionEvent mPreviousUpEvent;
	/**
	 * True from ACTION_DOWN until ACTION_UP or cancel; mTapConfirm reads it to confirm now or
	 * leave the confirm to the lift.
	 */
	private boolean mStillDown;
	private boolean mInLongPress;
	/**
	 * Stays true until the finger leaves the touch slop or a second finger comes down; it decides
	 * whether ACTION_UP is a tap or a possible fling.
	 */
	private boolean mAlwaysInTapRegion;
	private boolean mIsDoubleTapping;
	/**
	 * True while mTapConfirm is posted; the next ACTION_DOWN uses it to tell whether a double tap
	 * is still possible.
	 */
	private boolean mTapPending;
	private boolean mDeferConfirmSingleTap;
	private float mLastX;
	private float mLastY;
	private VelocityTracker mVelocityTracker;

	private Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			// A long press rules out both the timed confirm and the confirm deferred to the lift.
			mHandler.removeCallbacks(mTapConfirm);
			mTapPending = false;
			mDeferConfirmSingleTap = false;
			mInLongPress = true;
			mListener.onLongPress(mCurrentDownEvent);
		}
	};

	private Runnable mTapConfirm = new Runnable() {
		@Override
		public void run() {
			mTapPending = false;
			// Still down: the tap is confirmed when the finger lifts.
			if (mStillDown)
				mDeferConfirmSingleTap = true;
			else
				mListener.onSingleTapConfirmed(mCurrentDownEvent);
		}
	};

	/**
	 * A null context takes the unscaled system values.
	 */
	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mListener = listener;
		int touchSlop, doubleTapSlop;
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			doubleTapSlop = DOUBLE_TAP_SLOP;
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		} else {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		final float x = ev.getX();
		final float y = ev.getY();
		boolean handled = false;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger is no tap and no long press.
			cancelTaps();
			break;

		case MotionEvent.ACTION_DOWN:
			// Read before the pending state is cleared, because both the double-tap test and the
			// early confirm depend on it.
			boolean hadTap = mTapPending;
			mHandler.removeCallbacks(mTapConfirm);
			mTapPending = false;
			// mCurrentDownEvent still holds the first tap's down here; it is replaced only further
			// down, after isConsideredDoubleTap has compared against it.
			if (hadTap && mCurrentDownEvent != null && mPreviousUpEvent != null
					&& isConsideredDoubleTap(mPreviousUpEvent, ev)) {
				mIsDoubleTapping = true;
				handled |= mListener.onDoubleTap(mCurrentDownEvent);
				handled |= mListener.onDoubleTapEvent(ev);
			} else {
				// A tap still waiting for its confirm is one, not lost to this touch.
				if (hadTap && mCurrentDownEvent != null)
					mListener.onSingleTapConfirmed(mCurrentDownEvent);
				mTapPending = true;
				// Fires after the double-tap timeout unless a new down, a scroll out of the slop,
				// a second finger, a cancel or a long press removes it first.
				mHandler.postDelayed(mTapConfirm, ViewConfiguration.getDoubleTapTimeout());
			}
			mLastX = x;
			mLastY = y;
			if (mCurrentDownEvent != null)
				mCurrentDownEvent.recycle();
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mAlwaysInTapRegion = true;
			mStillDown = true;
			mInLongPress = false;
			mDeferConfirmSingleTap = false;
			mHandler.removeCallbacks(mLongPress);
			// Removed by a scroll out of the slop, a lift, a second finger or a cancel before it
			// fires.
			mHandler.postDelayed(mLongPress, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
			handled |= mListener.onDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves with more than one finger, or before any down, are no scroll here.
			if (mCurrentDownEvent == null || ev.getPointerCount() > 1)
				break;
			// Measured from the new position back to the last one: a finger moving 10 px to the
			// right gives a scrollX of -10.
			final float scrollX = mLastX - x;
			final float scrollY = mLastY - y;
			if (mIsDoubleTapping) {
				handled |= mListener.onDoubleTapEvent(ev);
			} else if (mAlwaysInTapRegion) {
				int dx = (int) (x - mCurrentDownEvent.getX());
				int dy = (int) (y - mCurrentDownEvent.getY());
				// With a square of 64, an offset of (6, 6) gives 72 and starts the scroll; (5, 5)
				// gives 50 and stays a possible tap.
				if (dx * dx + dy * dy > mTouchSlopSquare) {
					handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
					mLastX = x;
					mLastY = y;
					mAlwaysInTapRegion = false;
					mHandler.removeCallbacks(mTapConfirm);
					mTapPending = false;
					mHandler.removeCallbacks(mLongPress);
				}
			} else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
				handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
				mLastX = x;
				mLastY = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			mStillDown = false;
			// A copy is kept because the next down's double-tap test needs this up after the call
			// returns.
			MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			// A long press ends here even when it began as a double tap.
			if (mInLongPress) {
				mListener.onLongPressUp(ev);
				mInLongPress = false;
			} else if (mIsDoubleTapping) {
				handled |= mListener.onDoubleTapEvent(ev);
			} else if (mAlwaysInTapRegion) {
				// The confirm is given here only if its timer already fired while the finger was
				// down; otherwise the still-posted timer gives it later.
				handled = mListener.onSingleTapUp(ev);
				if (mDeferConfirmSingleTap)
					mListener.onSingleTapConfirmed(ev);
			} else if (mCurrentDownEvent != null) {
				// Pixels per second, capped at the maximum fling velocity; either axis above the
				// minimum makes a fling.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				float velocityX = mVelocityTracker.getXVelocity();
				float velocityY = mVelocityTracker.getYVelocity();
				if (Math.abs(velocityX) > mMinimumFlingVelocity || Math.abs(velocityY) > mMinimumFlingVelocity)
					handled = mListener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
			}
			handled |= mListener.onUp(ev);
			if (mPreviousUpEvent != null)
				mPreviousUpEvent.recycle();
			mPreviousUpEvent = currentUpEvent;
			// Dropped on each lift and obtained again on the next event, so one touch's velocity
			// never mixes with another's.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDoubleTapping = false;
			mDeferConfirmSingleTap = false;
			mHandler.removeCallbacks(mLongPress);
			break;

		case MotionEvent.ACTION_CANCEL:
			cancelTaps();
			mStillDown = false;
			mInLongPress = false;
			mIsDoubleTapping = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return handled;
	}

	/**
	 * Clearing mAlwaysInTapRegion sends a later lift to the fling branch rather than the
	 * single-tap one.
	 */
	private void cancelTaps() {
		mHandler.removeCallbacks(mLongPress);
		mHandler.removeCallbacks(mTapConfirm);
		mTapPending = false;
		mAlwaysInTapRegion = false;
		mDeferConfirmSingleTap = false;
	}

	/**
	 * The second down must come within the double-tap timeout of the first up and strictly inside
	 * the double-tap slop of the first down, with coordinates truncated to ints before
	 * subtracting.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstUp, MotionEvent secondDown) {
		if (secondDown.getEventTime() - firstUp.getEventTime() > ViewConfiguration.getDoubleTapTimeout())
			return false;
		int dx = (int) mCurrentDownEvent.getX() - (int) secondDown.getX();
		int dy = (int) mCurrentDownEvent.getY() - (int) secondDown.getY();
		return dx * dx + dy * dy < mDoubleTapSlopSquare;
	}
}
