/*
 * Tests SGAdownloadTask over HTTPS against a local HttpsServer that uses a freshly generated
 * self-signed key. The test class is the task's listener and logs "begin", each progress value and
 * "finish" with its result in mEvents. run() starts the task on its own thread and joins with a
 * timeout. setUp makes an SSLContext that trusts only that key the JVM default, and tearDown
 * restores the previous default.
 */
package com.talririo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, which Conscrypt ahead of it breaks.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SGAdownloadTaskTest implements SGAdownloadTask.DownloadListener {
	private final List<String> mEvents = new ArrayList<String>();
	private final byte[] mApk = new byte[30000];
	private SSLContext mDefault;
	private HttpsServer mServer;

	@Before
	public void setUp() throws Exception {
		// A self-signed key for 127.0.0.1, trusted by this test only.
		File store = new File(Files.createTempDirectory("sga").toFile(), "key.p12");
		// keytool from the running JDK; the IP entry in the subject alternative name lets hostname
		// checks match 127.0.0.1.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sga",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// Key generation must exit with 0.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		// The keystore file goes once loaded; the key stays in memory.
		store.delete();
		store.getParentFile().delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		// The trust store is the same keystore, so the self-signed certificate is trusted.
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Kept so tearDown can restore it.
		mDefault = SSLContext.getDefault();
		SSLContext.setDefault(context);

		// Bytes cycle through 0 to 255, so a shifted or cut copy fails the comparison.
		for (int i = 0; i < mApk.length; i++)
			mApk[i] = (byte) i;
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server presents the same key the client context trusts.
		mServer.setHttpsConfigurator(new HttpsConfigurator(context));
		mServer.createContext("/sga.apk", exchange -> {
			// The exact length is declared, giving the task a total for its percentages.
			exchange.sendResponseHeaders(200, mApk.length);
			exchange.getResponseBody().write(mApk);
			exchange.close();
		});
		// Past 21.5 MB, where the size times 100 no longer fits an int.
		mServer.createContext("/big.apk", exchange -> {
			// 22,000,000 times 100 is 2,200,000,000, above Integer.MAX_VALUE of 2,147,483,647.
			exchange.sendResponseHeaders(200, 22000000);
			for (int i = 0; i < 22; i++)
				exchange.getResponseBody().write(new byte[1000000]);
			exchange.close();
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		SSLContext.setDefault(mDefault);
	}

	public void progressBegin() {
		mEvents.add("begin");
	}

	public void progressChange(int progress) {
		mEvents.add("" + progress);
	}

	public void progressFinish(boolean success) {
		mEvents.add("finish " + success);
	}

	private List<String> run(SGAdownloadTask task) throws InterruptedException {
		mEvents.clear();
		task.setDownloadListener(this);
		Thread thread = new Thread(task);
		thread.start();
		// Waits up to ten seconds and returns what was logged even if the task has not ended.
		thread.join(10000);
		return mEvents;
	}

	@Test
	public void downloadsAndInstalls() throws Exception {
		SGAdownloadTask task = new SGAdownloadTask("https://127.0.0.1:" + mServer.getAddress().getPort() + "/sga.apk", "sga.apk");
		List<String> events = run(task);
		assertEquals("begin", events.get(0));
		// The last progress reported is 100, right before a successful finish.
		assertEquals("100", events.get(events.size() - 2));
		assertEquals("finish true", events.get(events.size() - 1));
		// The download lands under cloud/SGAdownload on external storage, named by the task's
		// second argument.
		File saved = new File(Environment.getExternalStorageDirectory(), "cloud/SGAdownload/sga.apk");
		assertArrayEquals(mApk, Files.readAllBytes(saved.toPath()));

		// The install intent points at the saved file with the APK MIME type.
		Intent install = task.getInstallIntent(RuntimeEnvironment.getApplication());
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		events = run(new SGAdownloadTask("https://127.0.0.1:" + mServer.getAddress().getPort() + "/big.apk", "big.apk"));
		assertEquals("finish true", events.get(events.size() - 1));
		// Index 0 is "begin", so this compares each progress value with the one before it; the
		// values must rise strictly.
		for (int i = 2; i < events.size() - 1; i++)
			assertTrue(events.toString(), Integer.parseInt(events.get(i)) > Integer.parseInt(events.get(i - 1)));
	}

	@Test
	public void refusedOrMalformedUrlFinishesWithFalse() throws Exception {
		// Binding and closing a ServerSocket yields a port with no listener, so the connection is
		// refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals("[begin, finish false]", run(new SGAdownloadTask("https://127.0.0.1:" + closed + "/sga.apk", "sga.apk")).toString());
		// A URL without a scheme is malformed and ends the same way.
		assertEquals("[begin, finish false]", run(new SGAdownloadTask("127.0.0.1/sga.apk", "sga.apk")).toString());
	}
}
