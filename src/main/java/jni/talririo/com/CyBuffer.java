package jni.talririo.com;

/**
 * A cursor over a byte array. Values are read and written in network order (big-endian); only
 * getShortRevert reads the other order, for the little-endian fields of a USB setup packet.
 * getByte and getShort give unsigned values.
 */
public class CyBuffer {
	private byte[] mBuff;
	private int mPos;

	public CyBuffer(byte[] buff) {
		this(buff, 0, buff.length);
	}

	/**
	 * Reads start at offset; length only documents the part meant.
	 */
	public CyBuffer(byte[] buff, int offset, int length) {
		mBuff = buff;
		mPos = offset;
	}

	public CyBuffer(int size) {
		this(new byte[size]);
	}

	public int getByte() {
		return mBuff[mPos++] & 0xFF;
	}

	public int getShort() {
		return (getByte() << 8) | getByte();
	}

	public int getShortRevert() {
		return getByte() | (getByte() << 8);
	}

	public int getInt() {
		return (getShort() << 16) | getShort();
	}

	public byte[] getBytes(int n) {
		byte[] result = new byte[n];
		System.arraycopy(mBuff, mPos, result, 0, n);
		mPos += n;
		return result;
	}

	public void putByte(int value) {
		mBuff[mPos++] = (byte) value;
	}

	public void putShort(int value) {
		putByte(value >> 8);
		putByte(value);
	}

	public void putInt(int value) {
		putShort(value >> 16);
		putShort(value);
	}

	public void putBytes(byte[] bytes) {
		System.arraycopy(bytes, 0, mBuff, mPos, bytes.length);
		mPos += bytes.length;
	}

	/**
	 * Writes the string's bytes into a field of fixedLength bytes, cut or padded with zeros. A null
	 * string leaves the field all zeros.
	 */
	public void putString(String s, int fixedLength) {
		byte[] field = new byte[fixedLength];
		if (s != null) {
			byte[] bytes = s.getBytes();
			System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, fixedLength));
		}
		putBytes(field);
	}

	public byte[] getBuff() {
		return mBuff;
	}
}
