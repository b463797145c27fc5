package jni.talririo.com;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Drawing tools of the cursor surface: the magnifier's circle and the paints.
 */
public class CursorConfig {
	private static final int RADIUS_DP = 50;
	public static int RADIUS = RADIUS_DP;
	// The magnifier's clip: a circle of RADIUS around (RADIUS, RADIUS).
	public static Path mPath = new Path();
	public static Matrix mMagnifierMatrix = new Matrix();
	public static Paint _defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public static Paint _strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static void init(int density) {
		RADIUS = RADIUS_DP * Math.max(1, density);
		mPath.reset();
		mPath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
		_strokePaint.setStyle(Paint.Style.STROKE);
		_strokePaint.setColor(Color.WHITE);
		_strokePaint.setStrokeWidth(2 * Math.max(1, density));
	}
}
