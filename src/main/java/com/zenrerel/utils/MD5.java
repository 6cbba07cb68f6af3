/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex.
 */
package com.zenrerel.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking turns the signed byte into 0..255; values below 16 need a leading zero,
				// so 0x0A becomes "0a" and -1 becomes "ff".
				int v = b & 0xFF;
				if (v < 0x10) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(v));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, since every Java platform must
			// provide MD5 and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
