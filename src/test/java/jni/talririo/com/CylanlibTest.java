/*
 * Robolectric tests of cylanlib against Engine's local drive and conf. They cover listing, create,
 * rename, move, copy, delete, share and search, then upload and download with progress, file
 * links, conf, resources, apps and certificates. The last test covers error texts before and after
 * login. put writes zero-filled files under Engine.drive(). login must return 0 before the drive
 * calls succeed, and tearDown ends the session.
 */
package jni.talririo.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CylanlibTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Sessions.end();
	}

	/**
	 * Creates the parent folders and writes size zero bytes.
	 */
	private static File put(String path, int size) throws Exception {
		File file = new File(Engine.drive(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private static void login() {
		assertEquals(0, cylanlib.UserPassLogin("alice", "secret", "1.0", "", cylanlib.SessionLoginClientTypeAndroidPhone, "", null));
	}

	/**
	 * Records each progress callback as "current/total", so both the number of steps and the final
	 * step can be checked.
	 */
	static class Steps extends Progress {
		List<String> steps = new ArrayList<String>();

		public void setProgress(int current, int total) {
			steps.add(current + "/" + total);
		}
	}

	@Test
	public void driveChanges() throws Exception {
		put("docs/a.txt", 3);
		put("docs/b.txt", 5);
		new File(Engine.drive(), "docs/sub").mkdirs();
		login();
		// The three entries come back as a.txt, b.txt and then the sub folder.
		IboxInfo[] list = cylanlib.openIbox("/docs");
		assertEquals(3, list.length);
		assertEquals("/docs/b.txt", list[1].path);
		assertEquals(5, list[1].size);
		assertTrue(list[2].isDir);

		assertEquals(0, cylanlib.createIbox("/docs/new"));
		assertEquals(Engine.status("ERR_IBOX_FILEEXIST"), cylanlib.createIbox("/docs/new"));
		// renameIbox takes only the new name, not a path.
		assertEquals(0, cylanlib.renameIbox("/docs/a.txt", "c.txt"));
		assertEquals(0, cylanlib.moveIbox("/docs/c.txt", "/docs/new"));
		assertEquals(0, cylanlib.copyIbox("/docs/b.txt", "/docs/new"));
		// The folder holds c.txt and the b.txt copy by now, so it cannot be deleted.
		assertEquals(Engine.status("ERR_IBOX_NONEMPTYDIR"), cylanlib.deleteIbox("/docs/new"));
		assertEquals(0, cylanlib.deleteIbox("/docs/sub"));
		assertEquals(0, cylanlib.shareIbox("/docs/b.txt", cylanlib.SHARE_ALL));
		list = cylanlib.openIbox("/docs/new");
		assertEquals("b.txt", list[0].name);
		assertEquals("c.txt", list[1].name);
		assertEquals(3, list[1].size);
		list = cylanlib.searchIbox("B.TX");
		assertEquals(2, list.length);
		assertEquals(cylanlib.SHARE_ALL, list[0].share);
		assertEquals("/docs/new/b.txt", list[1].path);
		// /docs now holds b.txt and new: a.txt was moved and sub was deleted.
		assertEquals(2, cylanlib.openIbox("/docs").length);
	}

	@Test
	public void transfers() throws Exception {
		Sessions.publish("resource.1=Office desktop", "app.7=Mail,1");
		put("docs/a b.txt", 1);
		login();
		File local = new File(mContext.getCacheDir(), "up.bin");
		// The last byte is set so that a shortened or shifted copy fails the comparison.
		byte[] data = new byte[20000];
		data[19999] = 7;
		Files.write(local.toPath(), data);
		Steps up = new Steps();
		assertEquals(0, cylanlib.uploadIbox(local.getPath(), "/docs", null, up));
		assertEquals("20000/20000", up.steps.get(up.steps.size() - 1));
		Steps down = new Steps();
		File back = new File(mContext.getCacheDir(), "back.bin");
		assertEquals(0, cylanlib.downloadIbox("/docs/up.bin", back.getPath(), down));
		assertTrue(down.steps.size() > 1);
		assertEquals("20000/20000", down.steps.get(down.steps.size() - 1));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		assertEquals(Engine.status("ERR_IBOX_NOT_FOUND"), cylanlib.downloadIbox("/docs/none.bin", back.getPath(), down));

		// The path goes into the link URL-encoded, with the space as %20.
		assertTrue(cylanlib.getFileLink("/docs/a b.txt").endsWith("path=%2Fdocs%2Fa%20b.txt"));
		// A missing file gives an empty link, not null.
		assertEquals("", cylanlib.getFileLink("/docs/none.bin"));
		assertEquals("/docs/ä b", cylanlib.decode(cylanlib.encode("/docs/ä b")));
		assertNull(cylanlib.encode(null));
		File conf = new File(mContext.getCacheDir(), "gateway.conf");
		// GetConf returns the conf text, which holds the published app line, and also writes it to
		// the given file.
		assertTrue(cylanlib.GetConf("gateway", "alice", conf.getPath()).contains("app.7=Mail,1"));
		assertTrue(conf.length() > 0);
		assertEquals("Office desktop", cylanlib.GetCabResource()[0].name);
		assertEquals("Mail", cylanlib.getIAppsInfo(0)[0].appName);
		assertEquals(0, cylanlib.getIAppsInfo(2).length);

		// Certificates are kept under Engine.dir()/cert, named by id. DownloadCert copies both
		// files and puts the status first in the array it returns.
		new File(Engine.dir(), "cert").mkdirs();
		Files.write(new File(Engine.dir(), "cert/7.crt").toPath(), "crt".getBytes());
		Files.write(new File(Engine.dir(), "cert/7.key").toPath(), "key".getBytes());
		File crt = new File(mContext.getCacheDir(), "7.crt"), key = new File(mContext.getCacheDir(), "7.key");
		assertEquals(0, cylanlib.DownloadCert("7", "127.0.0.1", crt.getPath(), key.getPath())[0]);
		assertEquals("crt", new String(Files.readAllBytes(crt.toPath())));
		assertEquals("key", new String(Files.readAllBytes(key.toPath())));
		assertEquals(Engine.status("ERR_NOT_FOUND"), cylanlib.DownloadCert("8", "127.0.0.1", crt.getPath(), key.getPath())[0]);
	}

	@Test
	public void errorTexts() throws Exception {
		put("docs/a.txt", 1);
		int notFound = Engine.status("ERR_IBOX_NOT_FOUND");
		// Without a login, list calls return null and the other calls return ERR_INVALID_SESSION.
		assertNull(cylanlib.openIbox("/docs"));
		assertNull(cylanlib.searchIbox("a"));
		assertEquals(CyRemoteView.ERR_INVALID_SESSION, cylanlib.createIbox("/x"));
		assertEquals(CyRemoteView.ERR_INVALID_SESSION, cylanlib.downloadIbox("/docs/a.txt", "/tmp/x", null));
		assertEquals(CyRemoteView.ERR_INVALID_SESSION, cylanlib.changePwd("secret", "new"));
		assertNull(cylanlib.GetCabResource());
		assertEquals("", cylanlib.getFileLink("/docs/a.txt"));
		// With no session, getErrorInfo gives the fallback; after login the same code gives the
		// message text.
		assertEquals("fallback", cylanlib.getErrorInfo(mContext, notFound, "fallback"));
		assertEquals("The file was not found on the cloud drive.", cylanlib.GetErrorInfo(mContext, notFound));
		assertEquals("The session is not valid. Please log in again.", cylanlib.GetErrorInfo(mContext, CyRemoteView.ERR_INVALID_SESSION));

		login();
		assertEquals(Engine.status("ERR_IBOX_FILEEXIST"), cylanlib.createIbox("/docs"));
		// GetIBoxLastError gives the text for the status of the last drive call.
		assertEquals("The file already exists.", cylanlib.GetIBoxLastError(mContext));
		int status = cylanlib.changePwd("wrong", "new");
		assertEquals("The user name or password is wrong.", cylanlib.GetErrorInfo(mContext, status));
		// SGAError holds the status of the failed password change, which maps to the same text.
		assertEquals("The user name or password is wrong.", cylanlib.GetSGAErrorInfo(mContext, cylanlib.SGAError()));
		assertEquals("The file was not found on the cloud drive.", cylanlib.getErrorInfo(mContext, notFound, "fallback"));
		assertEquals("Unknown error.", cylanlib.GetErrorInfo(mContext, 999));
		assertEquals("Unknown error.", cylanlib.GetSGAErrorInfo(mContext, 999));
		assertEquals(0, cylanlib.changePwd("secret", "new"));
		assertEquals(0, cylanlib.SendSMS());
		assertEquals(1, Engine.user(SessionManager.getSession()).sms);
		// A session the engine no longer knows gives the same status.
		cylanlib.Logout(SessionManager.getSession());
		assertEquals(CyRemoteView.ERR_INVALID_SESSION, cylanlib.changePwd("new", "newer"));
		assertEquals(CyRemoteView.ERR_INVALID_SESSION, cylanlib.SendSMS());
	}
}
