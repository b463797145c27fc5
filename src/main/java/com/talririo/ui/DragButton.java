/*
 * A button the user drags inside a RelativeLayout parent; on release it snaps to the nearer side
 * edge. Its position lives only in the layout params' rightMargin and bottomMargin. A touch-down
 * records the start point, moves go to onDrag, and release goes to onDragFinish, which animates
 * the slide and then sets the margin through setLastPosition. draw and onConfigurationChanged cap
 * bottomMargin so the button keeps clear of the top band.
 */
package com.talririo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;

public class DragButton extends Button {
	private float lastX;
	private float lastY;

	/**
	 * Pixels; setStatueBarHeight can only raise this, never lower it below 45.
	 */
	private int statueBarHeight = 45;
	private int minMargin = 5;
	/**
	 * Set once the finger moves more than 10 px from the touch-down point on either axis, and
	 * cleared on release.
	 */
	private boolean isDraggable = false;
	/**
	 * Records that the last snap went to the left edge, so a landscape change can keep the button
	 * there.
	 */
	private boolean mSlideLeft = false;

	public DragButton(Context context) {
		super(context);
		init();
	}

	public DragButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		 // Converts the 5 dp margin to pixels, for example 10 px at density 2.
		 minMargin = (int) (minMargin * getResources().getDisplayMetrics().density);
		this.setImeOptions(EditorInfo.IME_NULL);
		this.setImeOptions(EditorInfo.IME_ACTION_NONE);

	}

	public void setStatueBarHeight(int height) {
		this.statueBarHeight = Math.max(this.statueBarHeight, height);
	}

	protected boolean onDrag(MotionEvent event) {
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
					.getLayoutParams();
			Rect dragRect = getDragRect();
			float x = event.getRawX();
			float y = event.getRawY();
			// lastX is not updated during moves, so the 10 px threshold is measured from the
			// touch-down point.
			if (Math.abs(x - lastX) > 10) {
					// Caps the margin between minMargin and parent width minus button width minus
					// minMargin. With width 1080, button 100, minMargin 10 and x 900, this gives
					// max(10, min(970, 180)) = 180.
					params.rightMargin = (int) Math.max(minMargin, Math.min(
							dragRect.width() - getWidth() - minMargin,
							dragRect.width() - x));
				isDraggable = true;
			}
			if (Math.abs(y - lastY) > 10) {
					params.bottomMargin = (int) Math.max(minMargin, Math.min(
							dragRect.height() - getHeight() - minMargin,
							dragRect.height() - y));
					isDraggable = true;			
			}
			if (isDraggable) {
				this.setLayoutParams(params);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	class EmptyAnimationListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	void startDragFinishAnimation(float xFrom, float xTo,
			AnimationListener listener) {
		TranslateAnimation anim = new TranslateAnimation(xFrom, xTo, 0, 0);
		anim.setDuration(300);
		anim.setAnimationListener(listener);
		this.startAnimation(anim);
	}

	private void onDragFinish(MotionEvent event) {
		final Rect dragRect = getDragRect();
		float x = event.getRawX();
		float width = dragRect.width();
		int margin = 0;
		float deltX = 0;
		boolean doAnimation = false;
		// A release past the middle snaps right: the final rightMargin is minMargin, and deltX is
		// the slide to the right.
		if (x > width / 2) {
			margin = minMargin;
			deltX = Math.max(margin, width -x-margin);
			if (getRight() < dragRect.width() -margin) {
				doAnimation = true;
			}
			mSlideLeft  = false;
		} else {
			mSlideLeft = true;
			// A left snap puts the left edge at minMargin: width 1080, button 100 and minMargin 10
			// give rightMargin 970, and with getLeft() 250 the slide is -240.
			margin = (int) (width -getWidth()-minMargin);
			deltX = -Math.max(minMargin, getLeft()-minMargin);
			if (getLeft() > minMargin) {
				doAnimation = true;
			}
		}
		final int target = margin;
		if (doAnimation) {
			startDragFinishAnimation(0, deltX, new EmptyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// A TranslateAnimation moves only the drawing, so it is cleared before the
					// margin change moves the real layout.
					DragButton.this.clearAnimation();
					setLastPosition(target);
				}
			});
		} else {
			setLastPosition(target);
		}
	}

	void setLastPosition(int target) {
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
					.getLayoutParams();
			params.rightMargin = target;

			this.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.postInvalidateDelayed(20);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			return onDrag(event);
		case MotionEvent.ACTION_UP:
			// Saved before the reset so that a drag returns true and skips super, which keeps a
			// drag from also firing a click.
			boolean isDrag = isDraggable;
			this.lastX = event.getRawX();
			this.lastY = event.getRawY();
			if (isDraggable){
				onDragFinish(event);
			}
			isDraggable = false;
			if (isDrag)
				return true;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
					.getLayoutParams();
			Resources r = getResources();
			DisplayMetrics mt = r.getDisplayMetrics();
			if (mSlideLeft)
				params.rightMargin = mt.widthPixels - getWidth() - minMargin;
			int max = mt.heightPixels - minMargin
					- getHeight() - statueBarHeight;
			if (params.bottomMargin > max) {
				params.bottomMargin = max;
			}
			this.setLayoutParams(params);
		}
	}

	Rect getDragRect() {
		View parent = (View) this.getParent();
		Rect rect = new Rect();
		parent.getLocalVisibleRect(rect);
		return rect;
	}

	@Override
	public void draw(Canvas canvas) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		Rect dragRect = getDragRect();
		
		// When the button would sit too high, the margin is capped and a layout is requested
		// instead of drawing this frame; the draw after that layout paints it.
		if (params.bottomMargin > dragRect.height() - minMargin
				- statueBarHeight) {
			params.bottomMargin = dragRect.height() - minMargin
					- statueBarHeight;
			this.setLayoutParams(params);
		} else {
			super.draw(canvas);
		}
	}
}
