package jni.talririo.com;

/**
 * A window of a remote session, as its window list gives it.
 */
public class IcabAppInfo {
	public int index;
	public int nResID;
	public int icabInstance;
	public int appParhandle;
	public int apphandle;
	public String appName;
	// 1 when left, top, right and bottom hold the window's rectangle.
	public int rectflag;
	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * The thumbnail's cache key and file name: the same window gives the same name.
	 */
	@Override
	public String toString() {
		return "app_" + nResID + "_" + appParhandle + "_" + apphandle;
	}
}
