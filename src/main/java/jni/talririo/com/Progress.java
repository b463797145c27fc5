package jni.talririo.com;

/**
 * Told by the engine how far an upload or download has come.
 */
public abstract class Progress {
	public abstract void setProgress(int current, int total);
}
