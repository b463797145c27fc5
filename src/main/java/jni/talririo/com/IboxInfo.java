package jni.talririo.com;

/**
 * An entry of the cloud drive.
 */
public class IboxInfo {
	public String name;
	// From the drive's root, as the drive calls take it.
	public String path;
	public boolean isDir;
	public long size;
	// One of cylanlib's SHARE_ values.
	public int share;
}
