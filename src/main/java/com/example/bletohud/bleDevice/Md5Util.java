/*
 * Hashes data with MD5 and returns it as 32 uppercase hex characters through AesUtil. Every Java
 * platform must provide MD5, so the checked exception is only rethrown unchecked.
 */
package com.example.bletohud.bleDevice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5校验
 *
 */
public class Md5Util {

	/**
	 * 数据的MD5，32位十六进制
	 */
	public static String getMD5String(byte[] data) {
		try {
			return AesUtil.parseByte2HexStr(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
