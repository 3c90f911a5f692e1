/*
 * Hashes a string to a fixed-length hex digest. A null text throws.
 */
package com.example.xx.util;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
 */
public class PasswordEncoder {
	public static String encode(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes the byte non-negative, so %02x gives two digits. For
			// example, byte -1 becomes 255 and prints "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
