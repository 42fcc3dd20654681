package com.belrabex.boopsie.recas.view;

import java.nio.charset.StandardCharsets;

/**
 * Text conversions for the wire. A "UTF-8 string" holds one byte per char (0 to 255).
 */
public class BBUtils {
	/**
	 * "é" gives the two chars 0xC3 0xA9.
	 */
	public static String Utf8Encode(String s) {
		return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/**
	 * The reverse of Utf8Encode: the chars are read as bytes and decoded as UTF-8.
	 */
	public static String Utf8Decode(String s) {
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * Letters, digits and -_.* are kept, a space becomes '+', any other char below 256 becomes
	 * %XX, and a wider char becomes the %XX of each of its UTF-8 bytes.
	 */
	public static String UrlEncode(String s) {
		StringBuffer sb = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) != -1) {
				sb.append(c);
			} else if (c == ' ') {
				sb.append('+');
			} else if (c < 256) {
				appendHex(sb, c);
			} else {
				byte[] ab = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				for (int j = 0; j < ab.length; j++)
					appendHex(sb, ab[j] & 0xFF);
			}
		}
		return sb.toString();
	}

	private static void appendHex(StringBuffer sb, int b) {
		sb.append('%');
		sb.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
		sb.append("0123456789ABCDEF".charAt(b & 0xF));
	}
}
