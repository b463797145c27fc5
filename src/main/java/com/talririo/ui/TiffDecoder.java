package com.talririo.ui;

/**
 * The engine's TIFF decoder. It holds one open file at a time, so callers keep open, read and
 * close under one lock.
 */
public class TiffDecoder {
	// 0 when the file was opened and decoded.
	public static native int nativeTiffOpen(String path);
	// The pixels as ARGB ints, row by row.
	public static native int[] nativeTiffGetBytes();
	public static native int nativeTiffGetWidth();
	public static native int nativeTiffGetHeight();
	public static native void nativeTiffClose();
}
