// Stand-in for libcycloudjni, the maker's native engine, which cannot be had here (see Engine.java and README).
package jni.talririo.com;

import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gateway, cloud drive and error calls of libcycloudjni (see Engine).
 */
@Implements(cylanlib.class)
public class ShadowCylanlib {

	@Resetter
	public static void reset() {
		Engine.reset();
	}

	@Implementation
	protected static int[] nativeUserPassLogin(String username, String password, String version, String devicetoken, int clientType, String localip, String loginfile) {
		return Engine.login(username, password);
	}

	@Implementation
	protected static int nativeLogout(int session) {
		return Engine.logout(session);
	}

	@Implementation
	protected static void nativeCloseSession(int session) {
		Engine.logout(session);
	}

	@Implementation
	protected static int nativeCSessionSendHeartbeat(int session) {
		synchronized (Engine.class) {
			Engine.User user = Engine.user(session);
			if (user == null)
				return Engine.status("ERR_INVALID_SESSION");
			user.heartbeats++;
			return 0;
		}
	}

	@Implementation
	protected static int nativeChangePwd(int session, String oldpwd, String newpwd) {
		synchronized (Engine.class) {
			Engine.User user = Engine.user(session);
			if (user == null)
				return Engine.status("ERR_INVALID_SESSION");
			if (!user.password.equals(oldpwd) || newpwd == null || newpwd.isEmpty()) {
				user.sgaError = Engine.sgaCode(newpwd == null || newpwd.isEmpty()
						? "SGA_ERROR_USER_PASSWORD_EMPTY" : "SGA_ERROR_VERIFY_USERPASS");
				return Engine.status("ERR_SGACALL");
			}
			user.password = newpwd;
			return 0;
		}
	}

	@Implementation
	protected static int nativeSGAError(int session) {
		Engine.User user = Engine.user(session);
		return user == null ? Engine.lastSgaError : user.sgaError;
	}

	/** Each SMS asked for is kept, as a count, for the session's user. */
	@Implementation
	protected static int nativeSendSMS(int session) {
		synchronized (Engine.class) {
			Engine.User user = Engine.user(session);
			if (user == null)
				return Engine.status("ERR_INVALID_SESSION");
			user.sms++;
			return 0;
		}
	}

	/** An app id's certificate and private key are cert/<appid>.crt and cert/<appid>.key in the stand-in's folder. */
	@Implementation
	protected static int[] nativeDownloadCert(String appid, String ip, String certpath, String prikeypath) {
		File cert = new File(Engine.dir(), "cert/" + appid + ".crt");
		File key = new File(Engine.dir(), "cert/" + appid + ".key");
		if (!cert.isFile() || !key.isFile())
			return new int[] { Engine.status("ERR_NOT_FOUND") };
		try {
			Files.copy(cert.toPath(), new File(certpath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(key.toPath(), new File(prikeypath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new int[] { 0 };
		} catch (IOException e) {
			return new int[] { Engine.status("ERR_SYSCALL") };
		}
	}

	/** The gateway's configuration, also written to filepath when one is given. */
	@Implementation
	protected static String nativeGetConf(String serverinfo, String uin, String filepath) throws Exception {
		byte[] conf = java.nio.file.Files.readAllBytes(new File(Engine.dir(), "gateway.properties").toPath());
		if (filepath != null)
			java.nio.file.Files.write(new File(filepath).toPath(), conf);
		return new String(conf, StandardCharsets.UTF_8);
	}

	@Implementation
	protected static CABInfo[] nativeGetCabResource(int session) {
		if (Engine.user(session) == null)
			return null;
		List<CABInfo> result = new ArrayList<CABInfo>();
		for (Map.Entry<Integer, String> resource : Engine.resources().entrySet()) {
			CABInfo info = new CABInfo();
			info.nResID = resource.getKey();
			info.name = resource.getValue();
			result.add(info);
		}
		return result.toArray(new CABInfo[0]);
	}

	/** Lines app.ID=name,type; type 0 asks for all. */
	@Implementation
	protected static SgaAppInfo[] nativeGetAppsInfo(int session, int appstype) {
		if (Engine.user(session) == null)
			return null;
		List<SgaAppInfo> result = new ArrayList<SgaAppInfo>();
		java.util.Properties gateway = Engine.gateway();
		for (String key : new java.util.TreeSet<String>(gateway.stringPropertyNames())) {
			if (!key.matches("app\\.\\d+"))
				continue;
			String[] value = gateway.getProperty(key).split(",");
			SgaAppInfo info = new SgaAppInfo();
			info.appId = Integer.parseInt(key.substring(4));
			info.appName = value[0].trim();
			info.appType = value.length > 1 ? Integer.parseInt(value[1].trim()) : 0;
			if (appstype == 0 || info.appType == appstype)
				result.add(info);
		}
		return result.toArray(new SgaAppInfo[0]);
	}

	// ---- error ids ----

	@Implementation
	protected static String nativeCCStatusToErrorString(int status) {
		return Engine.errorName("ERR_", status);
	}

	/** ERR_SGACALL is told by the SGA error behind it: the session's, or the last failed login's. */
	@Implementation
	protected static String nativeGetErrorID(int session, int status) {
		if (status != Engine.status("ERR_SGACALL"))
			return Engine.errorName("ERR_", status);
		return Engine.errorName("SGA_ERROR_", nativeSGAError(session));
	}

	@Implementation
	protected static String nativeCSGAErrorString(int error) {
		return Engine.errorName("SGA_ERROR_", error);
	}

	@Implementation
	protected static String nativeCSYSErrorString(int error) {
		return Engine.errorName("ERRINFO_", error);
	}

	@Implementation
	protected static int nativegetIboxLastError() {
		return Engine.lastIboxError;
	}

	// ---- the cloud drive ----

	@Implementation
	protected static IboxInfo[] nativeOpenIbox(int session, String path) {
		return Engine.list(session, path);
	}

	@Implementation
	protected static IboxInfo[] nativeSearchIbox(int session, String setkey) {
		return Engine.search(session, setkey);
	}

	@Implementation
	protected static int nativeCreateIbox(int session, String path) {
		return Engine.change(session, "create", path, null);
	}

	@Implementation
	protected static int nativeDeleteIbox(int session, String path) {
		return Engine.change(session, "delete", path, null);
	}

	@Implementation
	protected static int nativeMoveIbox(int session, String oldPath, String newPath) {
		return Engine.change(session, "move", oldPath, newPath);
	}

	@Implementation
	protected static int nativeRenameIbox(int session, String oldPath, String newPath) {
		return Engine.change(session, "rename", oldPath, newPath);
	}

	@Implementation
	protected static int nativeCopyIbox(int session, String path1, String path2) {
		return Engine.change(session, "copy", path1, path2);
	}

	@Implementation
	protected static int nativeShareIbox(int session, String path, int bid) {
		return Engine.change(session, "share", path, String.valueOf(bid));
	}

	@Implementation
	protected static int nativeShareIbox_2(int session, String path, int bid, int default_perm) {
		return Engine.change(session, "share", path, String.valueOf(bid));
	}

	@Implementation
	protected static int nativeUploadIbox(int session, String localPath, String IboxPath, String uploadBid, Progress pcallback) {
		return Engine.upload(session, localPath, IboxPath, pcallback);
	}

	@Implementation
	protected static int nativeDownloadIbox(int session, String IboxPath, String localPath, Progress pcallback) {
		return Engine.download(session, IboxPath, localPath, pcallback);
	}

	/** The session is given as its number in text, as the viewers pass it on. */
	@Implementation
	protected static int nativeDownloadIboxbySession(String iboxId, String encryptedPassword, String RemotePath, String LoginFile, Progress callback) {
		int session;
		try {
			session = Integer.parseInt(encryptedPassword);
		} catch (NumberFormatException e) {
			return Engine.fail("ERR_INVALID_SESSION");
		}
		return Engine.download(session, RemotePath, LoginFile, callback);
	}

	/** A link that holds the path, for an entry the drive has. */
	@Implementation
	protected static String nativeGetFileLink(int session, String path) {
		File file = Engine.file(path);
		if (Engine.user(session) == null || file == null || !file.exists())
			return null;
		return "https://gateway/ibox/link?session=" + session + "&path=" + path;
	}

	@Implementation
	protected static String nativeEncode(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Implementation
	protected static String nativeDecode(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/** Logins, logouts, connects and disconnects are written to it, a line each. */
	@Implementation
	protected static void nativeSetDebugOutputFile(String fileName) {
		Engine.debugFile = fileName;
	}

	/** The memory in use at each connect and disconnect is written to it. */
	@Implementation
	protected static void nativejniSetMemObserFile(String fileName) {
		Engine.memoryFile = fileName;
	}

	// ---- the USB channel ----

	@Implementation
	protected static void nativeRMUSBChannelSend(int instance, byte[] data) {
		Engine.usbSent.add(data.clone());
	}
}
