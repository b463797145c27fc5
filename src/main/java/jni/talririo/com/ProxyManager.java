/*
 * Holds one ConnManager for the process, made at class load.
 */
package jni.talririo.com;

public class ProxyManager {
	private static ConnManager sConnManager = new ConnManager();

	public static ConnManager getConnManager() {
		return sConnManager;
	}
}
