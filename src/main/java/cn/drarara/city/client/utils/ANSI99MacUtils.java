package cn.drarara.city.client.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;

import cn.drarara.city.client.utils.security.PBOCDES;

public class ANSI99MacUtils {

	/**
	 * 随机生成 16 字节工作密钥，32 位大写十六进制（也用作设备号和记录主键）
	 */
	public static String createWorkKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return Converter.toHexString(key);
	}

	/**
	 * 3DES 解密：key 为 32 位十六进制（16 字节，按 K1K2K1），data 为十六进制密文，
	 * DESede/ECB/PKCS5Padding，返回 UTF-8 明文
	 */
	public static String tDecryptDES(String key, String data) throws Exception {
		byte[] plain = PBOCDES.desede(Cipher.DECRYPT_MODE, "DESede/ECB/PKCS5Padding",
				Converter.hexToBytes(key), Converter.hexToBytes(data.trim()));
		return new String(plain, "UTF-8");
	}
}
