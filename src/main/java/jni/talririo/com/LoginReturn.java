package jni.talririo.com;

/**
 * What the gateway answered to the last login.
 */
public class LoginReturn {
	// Nonzero when the gateway lets sessions use lossy image compression.
	public static int EnableLossyCompress = 0;
}
