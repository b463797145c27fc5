package jni.talririo.com;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a small pool, so only a few decodes or downloads go on at once.
 */
public class MyLimitNumThread {
	private static final int MAX_THREADS = 3;
	private ExecutorService mPool = Executors.newFixedThreadPool(MAX_THREADS);

	public void execute(Runnable runnable) {
		mPool.execute(runnable);
	}
}
