/*
 * Hashes a string with MD5 and hex-encodes the result; encrypt slices that hex text by character
 * index.
 */
package com.zenvonex.encryption;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers used to sign requests. The digest is written as 32 lower-case hex characters.
 */
public class SimpleMD5 {

	/**
	 * MD5 of the UTF-8 bytes of src, as 32 lower-case hex characters.
	 */
	public static String MD5Encrypt(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// High nibble first, masked after the shift so negative bytes still give 0-f. For
				// example, byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0xF is 10, written 'a'.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires every JVM to support MD5 and UTF-8, so these are wrapped unchecked to
			// keep the signature free of checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The part [begin, end) of the hex digest; (0, 32) gives the whole digest.
	 */
	public static String encrypt(String src, int begin, int end) {
		// begin and end count hex characters, so they must lie within 0..32.
		return MD5Encrypt(src).substring(begin, end);
	}
}
