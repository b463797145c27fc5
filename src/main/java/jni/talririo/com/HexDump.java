/*
 * Formats bytes as text lines for logs, each starting with a newline; an empty array gives an
 * empty string.
 */
package jni.talririo.com;

public class HexDump {
	/**
	 * Sixteen bytes a line: offset, hex bytes, then the printable characters.
	 */
	public static String dumpHexString(byte[] array) {
		StringBuilder result = new StringBuilder();
		for (int line = 0; line < array.length; line += 16) {
			StringBuilder ascii = new StringBuilder();
			result.append(String.format("\n%08X: ", line));
			for (int i = line; i < line + 16; i++) {
				if (i < array.length) {
					// A negative byte prints as its unsigned value: -1 gives "FF".
					result.append(String.format("%02X ", array[i]));
					ascii.append(array[i] >= 0x20 && array[i] < 0x7F ? (char) array[i] : '.');
				} else {
					result.append("   ");
				}
			}
			result.append(ascii);
		}
		return result.toString();
	}
}
