package cn.drarara.city.client.utils.security;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8 字符串的 SHA-256，小写十六进制
	 */
	public static String sha256(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
