/*
 * Converts between byte arrays and uppercase hex text, two characters per byte, for logs,
 * callbacks and MD5 strings.
 */
package com.example.bletohud.bleDevice;

/**
 * 十六进制转换
 *
 */
public class AesUtil {

	/**
	 * 字节转大写十六进制
	 */
	public static String parseByte2HexStr(byte[] buf) {
		// An empty array gives "".
		return parseByte2HexnStr(buf, buf.length);
	}

	/**
	 * 前n个字节转大写十六进制
	 */
	public static String parseByte2HexnStr(byte[] buf, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// The & 0xff makes a negative byte print as two digits, so -1 becomes "FF". An n
			// larger than buf.length throws ArrayIndexOutOfBoundsException.
			sb.append(String.format("%02X", buf[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制转字节
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		// With an odd length, the last character is dropped. A non-hex pair throws
		// NumberFormatException.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
