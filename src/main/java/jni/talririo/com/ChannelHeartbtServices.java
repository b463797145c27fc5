package jni.talririo.com;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Keeps the gateway session alive while remote sessions are open: a heartbeat every
 * HEARTBEAT_PERIOD. At a beat with no session left the service ends itself.
 */
public class ChannelHeartbtServices extends Service {
	static final int HEARTBEAT_PERIOD = 30 * 1000;

	private Handler mHandler = new Handler();
	private boolean mStarted = false;

	private Runnable mHeartbeat = new Runnable() {
		@Override
		public void run() {
			if (CyRemoteView.connectedCount() == 0) {
				mStarted = false;
				stopSelf();
				return;
			}
			cylanlib.CSessionSendHeartbeat();
			mHandler.postDelayed(this, HEARTBEAT_PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every remote view starts the service; one beat runs at a time.
		if (!mStarted) {
			mStarted = true;
			mHandler.postDelayed(mHeartbeat, HEARTBEAT_PERIOD);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mHeartbeat);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
