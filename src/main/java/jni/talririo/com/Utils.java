package jni.talririo.com;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Utils {
	/**
	 * A missing session size becomes the screen's, less the status bar, as CyRemoteView measures
	 * it.
	 */
	public static void checkOption(Configuration config) {
		if (config.resolutionWidth <= 0 || config.resolutionHeight <= 0) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			config.resolutionWidth = dm.widthPixels;
			config.resolutionHeight = dm.heightPixels - Configuration.statusBarHeight;
		}
	}
}
