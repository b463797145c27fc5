package jni.talririo.com;

/**
 * An application the gateway offers.
 */
public class SgaAppInfo {
	public int appId;
	public int appType;
	public String appName;
}
