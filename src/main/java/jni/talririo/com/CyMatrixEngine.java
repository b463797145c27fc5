package jni.talririo.com;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The zoom and pan of an image shown in an ImageView (scale type MATRIX). Zooms start from the
 * saved matrix; the scale stays between the size that fits the view and MAX_ZOOM times that, and
 * the image is kept from leaving a gap at an edge it covers, and inside the view where it is smaller.
 */
public class CyMatrixEngine {
	private static final float MAX_ZOOM = 4.0f;

	private ImageView mView;
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private float[] mValues = new float[9];

	public CyMatrixEngine(ImageView view) {
		mView = view;
		mView.setScaleType(ImageView.ScaleType.MATRIX);
		float scale = minScale();
		mMatrix.setScale(scale, scale);
		apply(false);
	}

	/**
	 * The image pixel under the touch.
	 */
	public Point touch2Image(MotionEvent event) {
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] pt = { event.getX(), event.getY() };
		inverse.mapPoints(pt);
		return new Point((int) pt[0], (int) pt[1]);
	}

	public void saveMatrix() {
		mSavedMatrix.set(mMatrix);
	}

	/**
	 * Scales the saved matrix by factor around mid. Returns false when the scale had to be held
	 * at a bound; save then keeps the result as the new start.
	 */
	public boolean zoom(float factor, Point mid, boolean save) {
		mMatrix.set(mSavedMatrix);
		mMatrix.postScale(factor, factor, mid.x, mid.y);
		float scale = getScale();
		float bounded = Math.max(minScale(), Math.min(scale, minScale() * MAX_ZOOM));
		if (bounded != scale)
			mMatrix.postScale(bounded / scale, bounded / scale, mid.x, mid.y);
		apply(save);
		return bounded == scale;
	}

	public void moveScreen(int dx, int dy, boolean save) {
		mMatrix.postTranslate(dx, dy);
		apply(save);
	}

	/**
	 * Takes away a gap left at the left or top edge.
	 */
	public void moveToLeftTop() {
		RectF rect = imageRect();
		mMatrix.postTranslate(rect.left > 0 ? -rect.left : 0, rect.top > 0 ? -rect.top : 0);
		apply(true);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private float minScale() {
		Drawable d = mView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| mView.getWidth() <= 0 || mView.getHeight() <= 0)
			return 1.0f;
		return Math.min((float) mView.getWidth() / d.getIntrinsicWidth(),
				(float) mView.getHeight() / d.getIntrinsicHeight());
	}

	private RectF imageRect() {
		Drawable d = mView.getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	// Keeps a covered axis free of gaps and an uncovered one inside the view, then shows the matrix.
	private void apply(boolean save) {
		RectF rect = imageRect();
		float dx = 0, dy = 0;
		if (rect.width() >= mView.getWidth()) {
			if (rect.left > 0)
				dx = -rect.left;
			else if (rect.right < mView.getWidth())
				dx = mView.getWidth() - rect.right;
		} else if (rect.left < 0 || rect.right > mView.getWidth()) {
			dx = rect.left < 0 ? -rect.left : mView.getWidth() - rect.right;
		}
		if (rect.height() >= mView.getHeight()) {
			if (rect.top > 0)
				dy = -rect.top;
			else if (rect.bottom < mView.getHeight())
				dy = mView.getHeight() - rect.bottom;
		} else if (rect.top < 0 || rect.bottom > mView.getHeight()) {
			dy = rect.top < 0 ? -rect.top : mView.getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mView.setImageMatrix(mMatrix);
		if (save)
			saveMatrix();
	}
}
