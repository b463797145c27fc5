/*
 * Logs in with the user and password from the starting intent, then connects the layout's
 * CyRemoteView and serves as its connect listener. onCreate first runs the two native init calls,
 * then the login, and only a login status of 0 leads on to the view setup and Connect. A "program"
 * extra chooses the overload that starts that program with the shared session; without one, the
 * resource id and ibox path are passed. The lifecycle methods forward to the view. onDestroy also
 * disconnects every view and logs out. The listener callbacks finish the activity on cancel or
 * open error, and forward the other requests to the view.
 */
package cloud.talririo.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jni.talririo.com.Configuration;
import jni.talririo.com.CyRemoteView;
import jni.talririo.com.NativeFunction;
import jni.talririo.com.SessionManager;
import jni.talririo.com.cylanlib;

/**
 * The start: logs in, then shows the remote desktop of the resource (or the ibox file) the intent
 * names. With a program, the session starts that program instead.
 */
public class MainActivity extends Activity implements CyRemoteView.OnConnectListener {
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_RES_ID = "resId";
	public static final String EXTRA_IBOX_PATH = "iboxPath";
	public static final String EXTRA_PROGRAM = "program";
	public static final String EXTRA_WORK_DIR = "workDir";
	private static final String VERSION = "1.0";

	private CyRemoteView mRemoteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Each native init has its own catch, so a missing library only prints a trace and startup
		// goes on; the login call below has no such guard.
		try {
			cylanlib.initsystem(this);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		try {
			NativeFunction.nativeGlobalInit();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
		int status = cylanlib.UserPassLogin(intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_PASSWORD),
				VERSION, "", cylanlib.SessionLoginClientTypeAndroidPhone, "", getFilesDir() + "/login");
		// Any status but 0 is a failed login: GetErrorInfo turns it into the toast text and the
		// activity ends before mRemoteView is set.
		if (status != 0) {
			Toast.makeText(this, cylanlib.GetErrorInfo(this, 0, status), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mRemoteView = (CyRemoteView) findViewById(R.id.remote_view);
		mRemoteView.setConfig(new Configuration());
		mRemoteView.initCursorSurface();
		mRemoteView.setOnConnectListener(this);
		// Without the extra, resId is 0.
		int resId = intent.getIntExtra(EXTRA_RES_ID, 0);
		String program = intent.getStringExtra(EXTRA_PROGRAM);
		// With a program extra, the session from SessionManager and the work dir extra (null when
		// absent) go with it; otherwise the ibox path extra, which may be null, is passed.
		try {
			if (program != null)
				mRemoteView.Connect(this, SessionManager.getSession(), resId, intent.getStringExtra(EXTRA_WORK_DIR), program);
			else
				mRemoteView.Connect(this, resId, intent.getStringExtra(EXTRA_IBOX_PATH));
		} catch (Exception e) {
			// A failed Connect is only printed; the activity stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// mRemoteView is still null after a failed login, so these guards cover the calls that
		// follow that finish().
		if (mRemoteView != null)
			mRemoteView.onViewResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mRemoteView != null)
			mRemoteView.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returning here also skips disconnectAll and Logout, so a failed login leads to no logout
		// call.
		if (mRemoteView == null)
			return;
		mRemoteView.clearUp();
		// Leaving the app logs off every session and the gateway.
		CyRemoteView.disconnectAll();
		cylanlib.Logout();
	}

	@Override
	public void onCancel() {
		finish();
	}

	@Override
	public void onConnected(boolean firstConnect) {
	}

	@Override
	public void onLaunch() {
		// The user's cloud drive is mapped into the opened desktop.
		mRemoteView.MappedIBoxPath();
	}

	@Override
	public void onOpenError() {
		Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onSingleLogin() {
		mRemoteView.ICABChannelRequestSingleSignOn();
	}

	@Override
	public void onReqCloseWnd(int Rid) {
		// Rid is not used; the view's current desk is closed whatever window asked.
		mRemoteView.ICABChannelCloseCurDesk();
	}

	@Override
	public void onFinishContainer() {
	}
}
