package jni.talririo.com;

/**
 * Options of a remote view and its session.
 */
public class Configuration {
	// Height of the status bar, left out of the screen height.
	public static int statusBarHeight = 0;

	// Session size; 0 takes the screen's.
	public int resolutionWidth = 0;
	public int resolutionHeight = 0;
	public boolean forceFullScreen = false;
	// Cursor mode: the finger moves a drawn cursor instead of touching where it is.
	public boolean cursor = false;
	// Locked screen: swipes scroll the remote side instead of the local image.
	public boolean lockScreen = false;
	public boolean showMagnifier = false;
	public boolean portraitMode = false;
	public boolean bRemoteSound = false;
	// Used when the gateway allows lossy compression.
	public int imageQuality = 0;
	public boolean finishActivityAfterDisconect = true;
	public boolean clickSound = false;
	// Pan the image so the text being typed stays above the keyboard.
	public boolean autoMoveScreen = true;
	// Open the keyboard when the session asks for text.
	public boolean autoKeyboard = true;

	public void copyFrom(Configuration other) {
		resolutionWidth = other.resolutionWidth;
		resolutionHeight = other.resolutionHeight;
		forceFullScreen = other.forceFullScreen;
		cursor = other.cursor;
		lockScreen = other.lockScreen;
		showMagnifier = other.showMagnifier;
		portraitMode = other.portraitMode;
		bRemoteSound = other.bRemoteSound;
		imageQuality = other.imageQuality;
		finishActivityAfterDisconect = other.finishActivityAfterDisconect;
		clickSound = other.clickSound;
		autoMoveScreen = other.autoMoveScreen;
		autoKeyboard = other.autoKeyboard;
	}
}
