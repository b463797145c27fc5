package jni.talririo.com;

/**
 * A resource the gateway publishes to the user.
 */
public class CABInfo {
	public int nResID;
	public String name;
}
