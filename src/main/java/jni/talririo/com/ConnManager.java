package jni.talririo.com;

import java.util.HashMap;

/**
 * Which view answers an engine instance. The engine hands its callbacks (updateRect,
 * jniConnected, jniShowPWndlist, ...) to the view registered here for their instance.
 */
public class ConnManager {
	public static class Conn {
		public CyRemoteView mView;

		public Conn(CyRemoteView view) {
			mView = view;
		}
	}

	private HashMap<Integer, Conn> mConns = new HashMap<Integer, Conn>();

	/**
	 * A later registration for the same instance replaces the earlier one.
	 */
	public synchronized boolean addConn(Conn conn, int instance) {
		if (conn == null || conn.mView == null || instance == 0)
			return false;
		mConns.put(instance, conn);
		return true;
	}

	public synchronized void deleteConn(int instance) {
		mConns.remove(instance);
	}

	public synchronized void clearConn() {
		mConns.clear();
	}

	public synchronized Conn getConn(int instance) {
		return mConns.get(instance);
	}
}
