/*
 * Provides two string helpers: md5 returns the lowercase hex MD5 digest of a string's UTF-8 bytes,
 * and randomString builds a string of letters and digits.
 */
package com.syvitia.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Random;

public class Utils {

	public static String md5(String source) {
		// Null input gives null, while a missing algorithm or charset gives the empty string.
		if (source == null) {
			return null;
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] sourceBytes = null;
		try {
			sourceBytes = source.getBytes(Charset.forName("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] bytes = md5.digest(sourceBytes);
		int i;
		int count = bytes.length;
		StringBuilder hashText = new StringBuilder();
		for (int index = 0; index < count; index++) {
			i = bytes[index] & 0xFF;
			// Pads bytes below 0x10 so each byte yields exactly two hex characters and the digest
			// is always 32 characters: byte 0x0A gives 0a, not a.
			if (i < 0x10) {
				hashText.append("0");
			}
			hashText.append(Integer.toHexString(i));
		}
		return hashText.toString();
	}
	
	public static String randomString(int length) {
		// Picks each character uniformly from 62 letters and digits; a zero or negative length
		// gives an empty string.
		Random rand = new Random();
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(str.charAt(rand.nextInt(str.length())));
		}
		return builder.toString();
	}
}
