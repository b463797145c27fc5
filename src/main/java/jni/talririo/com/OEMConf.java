package jni.talririo.com;

/**
 * Build switches of this edition of the client.
 */
public class OEMConf {
	// Debug output; DswLog also writes its log files only while this is on.
	public static boolean bLogIsDebugPrint = false;
	// A session at the device's own screen size is asked for in dp instead of pixels.
	public static boolean bUseScreenSize = false;
	// Lock the screen only when the session image exactly fits the view.
	private static boolean bAutoLockOnZoom = false;

	public static boolean isAutoLockOnZoom() {
		return bAutoLockOnZoom;
	}
}
