package jni.talririo.com;

/**
 * The gateway session of the logged-in user, set by cylanlib's login.
 */
public class SessionManager {
	private static int sSession = 0;

	public static synchronized int getSession() throws Exception {
		if (sSession == 0)
			throw new Exception("no session, please login");
		return sSession;
	}

	static synchronized void setSession(int session) {
		sSession = session;
	}

	public static synchronized void clearSession() {
		sSession = 0;
	}
}
