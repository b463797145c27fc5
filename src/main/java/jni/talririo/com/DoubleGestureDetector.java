package jni.talririo.com;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Two-finger gestures: down, up, a tap of both fingers and a scroll. Every event is also handed
 * to the scale detector it is given, for pinch zoom.
 */
public class DoubleGestureDetector {

	public interface OnDoubleGestureListener {
		boolean onDoubleTouchDown(MotionEvent e);

		boolean onDoubleTouchUp(MotionEvent e);

		boolean onDoubleTouchSingleTap(MotionEvent e);

		boolean onDoubleTouchScroll(MotionEvent e1, MotionEvent e2);
	}

	private OnDoubleGestureListener mListener;
	private ScaleGestureDetector mScaleGestureDetector;
	private int mTouchSlopSquare;
	private MotionEvent mDoubleDownEvent;
	private boolean mMoved;

	/**
	 * Callbacks run on the thread that hands in the events; the handler is not needed for that.
	 */
	public DoubleGestureDetector(Context context, Handler handler, OnDoubleGestureListener listener) {
		mListener = listener;
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
	}

	public void setScaleGestureDetector(ScaleGestureDetector detector) {
		mScaleGestureDetector = detector;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mScaleGestureDetector != null)
			mScaleGestureDetector.onTouchEvent(ev);

		boolean handled = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				reset();
				mDoubleDownEvent = MotionEvent.obtain(ev);
				handled = mListener.onDoubleTouchDown(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDoubleDownEvent == null || ev.getPointerCount() < 2)
				break;
			if (!mMoved) {
				int dx = (int) (ev.getX(0) - mDoubleDownEvent.getX(0));
				int dy = (int) (ev.getY(0) - mDoubleDownEvent.getY(0));
				mMoved = dx * dx + dy * dy > mTouchSlopSquare;
			}
			if (mMoved)
				handled = mListener.onDoubleTouchScroll(mDoubleDownEvent, ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mDoubleDownEvent == null)
				break;
			// Both fingers lifted again without moving, within a tap's time.
			if (!mMoved && ev.getEventTime() - mDoubleDownEvent.getEventTime() < ViewConfiguration.getDoubleTapTimeout())
				mListener.onDoubleTouchSingleTap(ev);
			handled = mListener.onDoubleTouchUp(ev);
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return handled;
	}

	private void reset() {
		if (mDoubleDownEvent != null)
			mDoubleDownEvent.recycle();
		mDoubleDownEvent = null;
		mMoved = false;
	}
}
