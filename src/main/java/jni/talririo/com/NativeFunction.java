package jni.talririo.com;

/**
 * Engine calls shared by the views.
 */
public class NativeFunction {
	public static native void nativeGlobalInit();
	// Tells the session which resource is in use, so it is not closed as idle.
	public static native void nativeICABSendKeepTime(int instance, int resId);
	// Maps the user's cloud drive into the session.
	public static native void nativeICABChannelMappedIBoxPath(int instance);
	public static native void nativeICABChannelRequestSessionLogoff(int instance);
}
