/*
 * Loads a native library shipped as an app asset and wraps its calls in static methods. initsystem
 * copies the library into the app's files directory once and loads it; the wrappers then call
 * native code. UserPassLogin stores the session in SessionManager and Logout clears it. Most
 * wrappers read that session on each call and turn link errors and exceptions into
 * CyRemoteView.ERR_INVALID_SESSION, null or an empty string. Error text goes from a numeric status
 * to a native resource name and then to the string resource of that name, falling back to the raw
 * name or an unknown-error text.
 */
package jni.talririo.com;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import cloud.talririo.com.R;

import com.talririo.usb.USBIPDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class cylanlib {
	/*login */
	public static final int SessionLoginClientTypeAndroidPhone = 1;
	public static final int SessionLoginClientTypeAndroidPad = 2;
	private static native int[] nativeCertificateLogin(String username, String certfile, String privatekeyfile, String devicetoken, int clientType, String localip, String loginfile);
	private static native int[] nativeUserPassLogin(String username, String password, String version, String devicetoken, int clientType, String localip,String loginfile);
	private static native int nativeLogout(int session);
	private static native int[] nativeSMSVerify(int session, String telephone, String uin, String verifyCode, int clientType, String localip,String loginfile);
	private static native String nativeCSGAErrorString(int error);
	private static native String nativeCSYSErrorString(int error);
	private static native String nativeGetFileLink(int session, String path);
	private static native String nativeGetConf(String serverinfo,String uin, String filepath);
	private static native int nativeCSessionSendHeartbeat(int session);
	
	/* iBox begin */
	private static native CABInfo[] nativeGetCabResource(int session);
	private static native int[] nativeDownloadCert(String appid, String ip, String certpath, String prikeypath);
	public static native int nativegetIboxLastError();
	private static native IboxInfo[] nativeOpenIbox(int session, String path);
	private static native int nativeCreateIbox(int session, String path);
	private static native int nativeDeleteIbox(int session, String path);
	private static native int nativeMoveIbox(int session, String oldPath, String newPath);
	private static native int nativeUploadIbox(int session, String localPath, String IboxPath, String uploadBid, Progress pcallback);
	private static native int nativeDownloadIbox(int session, String IboxPath,  String localPath, Progress pcallback);
	private static native int nativeShareIbox(int session, String path, int bid);
	private static native int nativeShareIbox_2(int session, String path, int bid, int default_perm);
	private static native int nativeCopyIbox(int session, String path1, String path2);
	private static native IboxInfo[] nativeSearchIbox(int session, String setkey);
	/*SGA*/
	private static native int nativeSGAError(int session);
	/* sms begin*/
	private static native int nativeSendSMS(int session);
	/*error info*/
	private static native String nativeCCStatusToErrorString(int status);
	private static native String nativeGetErrorID(int session, int status);
	/*change password*/
	private static native int nativeChangePwd(int session,String oldpdw,String newpwd);
	/*debug*/
	private static native void nativeSetDebugOutputFile(String fileName);
	private static native void nativeCloseSession(int session);
	private static native int nativeRenameIbox(int session, String oldPath, String newPath);
	public static native void nativejniSetMemObserFile(String fileName);
	private static native SgaAppInfo[] nativeGetAppsInfo(int session, int appstype);
	private static native int nativeGetAppsCount(int session);
	
	private static native void nativeRMUSBChannelSend(int instance,byte[] data);
	
	/**
	 * Cached unknown-error text, null until unknowError has run once. CSGAErrorString and
	 * CSYSErrorString return this field when their native call is missing, so they can return null
	 * before then.
	 */
	static String UNKNOWN_ERROR = null;
	/**
	 * Loads the text once from R.string.unknown_error and caches an English fallback if that
	 * throws. The return sits in finally, so every path returns the cached value.
	 */
	static String unknowError(Context context) {
		try {
			if(UNKNOWN_ERROR == null)
				UNKNOWN_ERROR = context.getString(R.string.unknown_error);
		} catch(Exception e) {
			UNKNOWN_ERROR = "unknow error";
		} finally
		{
			return UNKNOWN_ERROR;
		}
	}
	
	/**
	 * Looks a string resource up by its name rather than by its id: name "x" finds R.string.x.
	 * With no such resource getIdentifier yields 0 and getString throws, and the callers catch
	 * that to fall back.
	 */
	public static String getResourcesStringByError(Context context, String name) throws Exception {
		Resources resources = context.getResources();
		int resId = resources.getIdentifier(name, "string", context.getPackageName());
		return resources.getString(resId);
	}
	
	public static String GetErrorInfo(Context context, int sesson, int statuscode) {
		return getErrorInfo(context, sesson, statuscode, null);
	}
	
	/**
	 * Builds display text in two steps: a native call maps the status to a resource name, then
	 * that name is resolved against the app's strings. For example, status 7 goes to
	 * nativeCCStatusToErrorString(7); if the name it returns has no matching resource, the name
	 * itself is returned. If the native method is missing and deftValue is null, the lookup of a
	 * null name fails and the unknown-error text is returned.
	 */
	public static String getErrorInfo(Context context, int sesson, int statuscode, String deftValue) {
		String value = null;
		// status 4: invalid password, resolved per session
		if(statuscode == 4) {
			value = GetErrorID(sesson, statuscode, deftValue);			
		} else {
			value = CCStatusToErrorString(statuscode, deftValue);			
		}
		try {
			return getResourcesStringByError(context, value);
		}catch(Exception e) {
			e.printStackTrace();
			// Only a null name falls through to the unknown-error text; any other unresolved name
			// is shown as it is.
			if(value != null) {
				return value;
			}
			return unknowError(context);
		}	
	}
	
	/**
	 * If SessionManager.getSession throws, deftValue is returned unchanged and no lookup is done.
	 */
	public static String getErrorInfo(Context context, int statuscode, String deftValue) {
		String value = null;
		try {
			value = getErrorInfo(context, SessionManager.getSession(), statuscode, deftValue);
		} catch(Exception e) {
			e.printStackTrace();
			value = deftValue;
		}
		return value;
	}
		
	public static String GetErrorInfo(Context context, int statuscode) {
		try
		{
			return GetErrorInfo(context, SessionManager.getSession(), statuscode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Retries with session 0 when no session can be read, so the status is still mapped;
			// only the status-4 branch uses the session.
			return GetErrorInfo(context, 0, statuscode);
		}

	
	}
	
	/**
	 * SGA codes are mapped by nativeCSGAErrorString instead of the status mapping. Any failure,
	 * including a missing resource, ends in the unknown-error text.
	 */
	public static String GetSGAErrorInfo(Context context, int error) {
		 try {
			 String id = CSGAErrorString(error);
			 return getResourcesStringByError(context, id);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return unknowError(context);
	}
	
	private static String GetPackagePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * The asset is named without an extension and is written under the files dir with ".so" added.
	 * For example, "libcycloudjni" becomes "<filesDir>/libcycloudjni.so". An existing file is kept
	 * as is and counts as success; a failed copy leaves no file.
	 */
	private static boolean copysotolib(Context context) {
		String pkPath = GetPackagePath(context);
		AssetManager am = context.getAssets();
		try {
			final File libFile = new File(pkPath, "lib"+LIBNAME+".so");
			if(libFile.exists())
				return true;
			// Both streams are closed by try-with-resources before true is returned, so the file
			// is complete and flushed at that point.
			try (InputStream is = am.open("lib"+LIBNAME); OutputStream os = new FileOutputStream(libFile)) {
				final int maxbufferSize = 1024;
				byte[] buffer = new byte[maxbufferSize];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) > 0) {
					os.write(buffer, 0, bytesRead);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A part written before the failure is dropped, so the next call copies again.
			new File(pkPath, "lib"+LIBNAME+".so").delete();
		}
		return false;
	}
	/**
	 * Set after the first initsystem call so that later calls skip both the copy and the load.
	 */
	private static boolean bLoaded = false;
	public static boolean initsystem(Context context) {
		if(bLoaded)
			return true;
		// The copy result is ignored; if the copy failed, System.load below fails on the missing
		// file.
		copysotolib(context);
		try {
			// System.load needs an absolute path, here <filesDir>/libcycloudjni.so, the same file
			// that copysotolib writes. A load failure raises UnsatisfiedLinkError, which is an
			// Error and not an Exception, so it passes this catch, leaves bLoaded false and
			// reaches the caller.
			System.load(GetPackagePath(context) + "/" + "lib" + LIBNAME + ".so");
		}catch(Exception e) {
			e.printStackTrace();
		}
		bLoaded = true;
		return true;
	}
	
	/**
	 * Logs in with user name and password. On success the session and what the gateway answered
	 * are kept in SessionManager and LoginReturn. Returns the engine's status, 0 on success.
	 */
	public static int UserPassLogin(String username, String password, String version, String devicetoken, int clientType, String localip, String loginfile) {
		try
		{
			// {status, session, lossy compression allowed}
			int[] ret = nativeUserPassLogin(username, password, version, devicetoken, clientType, localip, loginfile);
			// Session and flag are stored only on status 0; a failed login leaves any earlier
			// session in SessionManager.
			if(ret[0] == 0) {
				SessionManager.setSession(ret[1]);
				LoginReturn.EnableLossyCompress = ret[2];
			}
			return ret[0];
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		// Returned when the native method is not linked, so the caller gets a status code instead
		// of an error.
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	/*Session auto make null*/
	public static  int Logout() {
		
		int ret = CyRemoteView.ERR_INVALID_SESSION;
		try
		{
			// The stored session is cleared before the native logout, so it is gone even if
			// nativeLogout fails or is missing. If getSession throws, nothing is cleared and
			// ERR_INVALID_SESSION is returned.
			int session = SessionManager.getSession();
			SessionManager.clearSession();
			ret = Logout(session);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static  int Logout(int session) {
		try
		{
			return nativeLogout(session);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	public static String CSGAErrorString(int error) {
		try
		{
			return nativeCSGAErrorString(error);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		return UNKNOWN_ERROR;
	}
	public static String CSYSErrorString(int error) {
		try
		{
			return nativeCSYSErrorString(error);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}		
		return UNKNOWN_ERROR;
	}
	public static String GetIBoxLastError(Context context) {
		try {
			// The native calls are made directly here, not through the wrappers, so an
			// UnsatisfiedLinkError is not caught by this catch(Exception).
			int error = nativegetIboxLastError();
			String value = nativeCCStatusToErrorString(error);
			return getResourcesStringByError(context, value);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return unknowError(context);
	}
	public static int CSessionSendHeartbeat(int session) {
		try
		{
			return nativeCSessionSendHeartbeat(session);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static int CSessionSendHeartbeat() {
		try
		{
			// Any exception, such as one from reading the session, is dropped without logging and
			// reported as ERR_INVALID_SESSION.
			return CSessionSendHeartbeat(SessionManager.getSession());
		}catch(Exception e)
		{
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	
	public static CABInfo[] GetCabResource() {
		try
		{
			// Reads the current session on each call. A missing native method or any exception
			// yields null, which callers must treat as failure and not as an empty list.
			return nativeGetCabResource(SessionManager.getSession());
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e) {
			
		}
		return null;
	}
	
	public static int[] DownloadCert(String appid, String ip, String certpath, String prikeypath) {
		try {
			// Returns the native int array as it comes; it is null here only when the native
			// method is not linked.
			return nativeDownloadCert(appid, ip, certpath, prikeypath);
		} catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		return null;
	}
		
	public static IboxInfo[] openIbox(String path) {
		try
		{
			// Like every iBox wrapper below, this passes the session stored at login. Link errors
			// and exceptions, such as no readable session, are logged and turned into null here,
			// or into ERR_INVALID_SESSION in the wrappers that return int.
			return nativeOpenIbox(SessionManager.getSession(), path);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public static int createIbox(String path) {
		try
		{
			return nativeCreateIbox(SessionManager.getSession(), path);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	public static int deleteIbox(String path) {
		try
		{
			return nativeDeleteIbox(SessionManager.getSession(), path);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static int moveIbox(String src, String target) {
		try
		{
			return nativeMoveIbox(SessionManager.getSession(), src, target);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static int uploadIbox(String localPath, String iboxPath, String uploadBid, Progress callback) {
		try
		{
			// The Progress callback and uploadBid are passed to the native upload unchanged; the
			// result is the native status.
			return nativeUploadIbox(SessionManager.getSession(), localPath, iboxPath, uploadBid, callback);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static int downloadIbox(String iboxPath, String localPath, Progress callback) {
		try
		{
			return nativeDownloadIbox(SessionManager.getSession(), iboxPath, localPath, callback);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static int shareIbox(String path, int bid) {
		try
		{
			return nativeShareIbox(SessionManager.getSession(), path, bid);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	public static int shareIbox_2(String path, int bid, int default_perm) {
		try
		{
			// Differs from shareIbox only in passing default_perm on to native code.
			return nativeShareIbox_2(SessionManager.getSession(), path, bid, default_perm);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	public static int copyIbox(String src, String target) {
		try
		{
			return nativeCopyIbox(SessionManager.getSession(), src, target);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static IboxInfo[] searchIbox(String setkey) {
		try
		{
			return nativeSearchIbox(SessionManager.getSession(), setkey);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/*sga*/
	
	public static int SGAError() {
		try
		{
			return nativeSGAError(SessionManager.getSession());
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	/*sms begin*/
	public static int SendSMS() {
		try {
			return nativeSendSMS(SessionManager.getSession());
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	/*error info*/
	public static String CCStatusToErrorString(int status, String defaultvalue) {
		try
		{
		// Only a missing native method falls back to defaultvalue; whatever native code returns,
		// null included, is passed through.
		return nativeCCStatusToErrorString(status);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();			
		}
		return defaultvalue;
	}
	public static String CCStatusToErrorString(int status) {
		// This default is a fixed English string, unlike unknowError, which reads a string
		// resource.
		return CCStatusToErrorString(status, "unknown error");
	}
	public static String GetErrorID(int session, int status, String defaultvalue) {
		try
		{
		return nativeGetErrorID(session, status);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();			
		}
		return defaultvalue;
	}
	public static String GetErrorID(int session, int status) {
		return GetErrorID(session, status, "unknown error");
	}
	
	
	public static String GetErrorID(int status) {
		try
		{
			// If the session cannot be read, the fixed "unknown error" text is returned.
			return GetErrorID(SessionManager.getSession(), status);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "unknown error";
	}
	
	/*change password*/
	public static int changePwd(String oldpwd, String newpwd) {
		try
		{
			return nativeChangePwd(SessionManager.getSession(), oldpwd, newpwd);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	/*debug*/
	public static void SetDebugOutputFile(String fileName) {
		try
		{
			nativeSetDebugOutputFile(fileName);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
	public static void CloseSession(int session) {
		try
		{
			// Takes the session as a parameter and leaves SessionManager untouched, unlike
			// Logout().
			nativeCloseSession(session);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
	
	public static int renameIbox(String path, String name) {
		try {
			return nativeRenameIbox(SessionManager.getSession(), path, name);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return CyRemoteView.ERR_INVALID_SESSION;
	}
	
	public static String encode(String value) {
		if(value == null)
			return null;
		// A null input gives null without a native call. Other values go straight to native code
		// with no catch for link errors.
		return nativeEncode(value);
	}
	
	public static String decode(String value) {
		if(value == null)
			return null;
		return nativeDecode(value);
	}
	
	public static native String nativeEncode(String value);
	public static native String nativeDecode(String value);
	
	public static int downloadIboxbySession(String iboxId, String encryptedPassword, String RemotePath, String LoginFile, Progress callback) {
		// Needs no stored session, since the iBox id, encrypted password and login file go
		// straight to native code; a link error reaches the caller.
		return nativeDownloadIboxbySession(iboxId, encryptedPassword, RemotePath, LoginFile, callback);
	}
	
	private static native int nativeDownloadIboxbySession( String iboxId, String encryptedPassword, String RemotePath, String LoginFile, Progress callback);
	
	public static String getFileLink(String IboxPath) {
		int session = 0;
		try {
			session = SessionManager.getSession();
			// The link from native code holds the raw path, and each occurrence is replaced by its
			// Uri.encode form, so "a b.txt" becomes "a%20b.txt". A null link throws
			// NullPointerException, which is caught below, so the result is "".
			return nativeGetFileLink(session, IboxPath).replace(IboxPath, Uri.encode(IboxPath));
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	public static String GetConf(String serverinfo,String uin, String filepath) {
		try
		{
			// Returns "" on any failure instead of null.
			return nativeGetConf(serverinfo, uin, filepath);
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}
	
	public static void RMUSBChannelSend(int instance, byte[] buf) {
		try {
			boolean exist = false;
			CyRemoteView.Connected connect = null;
			// The lock is held only for the lookup; the check and the send below run outside it.
			synchronized(CyRemoteView.sConnectedListLOCK) {
				int usize = CyRemoteView.sConnectedList.size();
				for(int i = 0; i < usize; i++) {
					connect = CyRemoteView.sConnectedList.get(i);
					if(connect.instance == instance) {
						exist = true;
						break;
					}
				}
			}
			// After a loop with no match, connect still holds the last list entry, so exist and
			// not connect tells whether the instance was found; an empty list leaves connect null.
			if(!exist || connect == null) {
				return ;
			}
			
			// A listed connection that CyRemoteView.isInvalidConnect rejects gets no data either.
			if(CyRemoteView.isInvalidConnect(connect))
				return;

			// Each outgoing buffer is logged as a hex dump before it is sent.
			USBIPDebug.writeLog("Data-Out:", HexDump.dumpHexString(buf));


			nativeRMUSBChannelSend(instance, buf);
		} catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static SgaAppInfo[] getIAppsInfo(int appstype) {
		try {
			// Only Exception is caught here, so an UnsatisfiedLinkError reaches the caller instead
			// of giving null.
			return nativeGetAppsInfo(SessionManager.getSession() , appstype);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public final static int SHARE_NONE = 0;
	public final static int SHARE_GROUP = 1;
	public final static int SHARE_ALL = 2;
	
	/**
	 * Base name for both the asset "libcycloudjni" and the written file "libcycloudjni.so";
	 * changing it changes both.
	 */
	public static final String LIBNAME = "cycloudjni";
	
	public static Object IBOXOPERATIONLOCK = new Object();
	
	
	
}
