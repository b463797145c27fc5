// Stand-in for libcycloudjni, the maker's native engine, which cannot be had here (see Engine.java and README).
package jni.talririo.com;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for NativeFunction's calls into libcycloudjni (see Engine).
 */
@Implements(NativeFunction.class)
public class ShadowNativeFunction {
	public static int initCount = 0;

	@Implementation
	protected static void nativeGlobalInit() {
		initCount++;
	}

	@Implementation
	protected static void nativeICABSendKeepTime(int instance, int resId) {
		ShadowCyRemoteView.request(instance, "keep " + resId);
	}

	@Implementation
	protected static void nativeICABChannelMappedIBoxPath(int instance) {
		ShadowCyRemoteView.request(instance, "map ibox");
	}

	/** The session ends as the gateway's logout ends it. */
	@Implementation
	protected static void nativeICABChannelRequestSessionLogoff(int instance) {
		ShadowCyRemoteView.request(instance, "logoff");
		Engine.Remote remote = Engine.remote(instance);
		if (remote != null)
			Engine.logoff(remote);
	}
}
