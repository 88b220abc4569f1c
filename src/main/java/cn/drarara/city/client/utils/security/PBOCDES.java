package cn.drarara.city.client.utils.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.drarara.city.client.utils.Converter;

/**
 * PBOC 的 3DES 解密与 MAC 计算，十六进制一律大写。
 * 密钥与待解密数据的十六进制串右补 "0" 到 16 位的整数倍（整块），所以 "222" 按 "2220000000000000" 计；
 * 只有 8 字节的密钥按 K1K1K1 使用（即单 DES）。
 */
public class PBOCDES {

	/**
	 * 3DES 解密：DESede/ECB/NoPadding，16 字节密钥按 K1K2K1
	 */
	public static String doubleDesDecrypt(String hexKey, String hexData) throws Exception {
		byte[] data = Converter.hexToBytes(blocks(hexData));
		return Converter.toHexString(desede(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding",
				Converter.hexToBytes(blocks(hexKey)), data));
	}

	/**
	 * PBOC MAC（ISO 9797-1 算法3）：数据后补 80 与 00 到 8 字节整数倍，初始向量全 0，
	 * 用左 8 字节密钥做 DES CBC，最后一块再用右 8 字节解密、左 8 字节加密，返回 8 字节
	 */
	public static String PBOC3DesMac(String hexData, String hexKey) throws Exception {
		byte[] key = Converter.hexToBytes(blocks(hexKey));
		byte[] k1 = Arrays.copyOf(key, 8);
		byte[] k2 = key.length >= 16 ? Arrays.copyOfRange(key, 8, 16) : k1;
		byte[] data = Converter.hexToBytes(hexData);
		byte[] buf = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		buf[data.length] = (byte) 0x80;
		byte[] r = new byte[8];
		for (int i = 0; i < buf.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				r[j] ^= buf[i + j];
			}
			r = desede(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", k1, r);
		}
		r = desede(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding", k2, r);
		r = desede(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", k1, r);
		return Converter.toHexString(r);
	}

	/**
	 * 用 8、16 或 24 字节密钥（K1、K1K2、K1K2K3）做 DESede；8 字节时等于单 DES，16 字节时为 K1K2K1
	 */
	public static byte[] desede(int mode, String transformation, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 8);
		System.arraycopy(key, key.length >= 16 ? 8 : 0, k, 8, 8);
		System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	private static String blocks(String hex) {
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() == 0 || sb.length() % 16 != 0) {
			sb.append('0');
		}
		return sb.toString();
	}
}
