/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a passphrase. generateKey
 * hashes the passphrase, and encrypt and decrypt each call it, so both sides need the same
 * passphrase. encrypt outputs Base64 of a random IV followed by the ciphertext and tag, which is
 * the layout decrypt splits apart.
 */
package cn.drarara.city.client.utils;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

public abstract class AESUtil {
	
	public static final String KEY_ALGORITHM = "AES";
	public static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
	/** 每次加密随机生成的 IV 长度（字节），放在密文前面 */
	public static final int IV_LENGTH = 12;
	public static final Provider PROVIDER = new BouncyCastleProvider();

	/**
	 * SHA-256 always yields 32 bytes, so a passphrase of any length gives a 256-bit AES key.
	 */
	public static Key generateKey(String keyword) throws Exception {
		// 32 字节 AES 密钥：keyword 的 SHA-256
		SecretKey key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyword.getBytes("UTF-8")),
				KEY_ALGORITHM);
		return key;
	}

	public static String getKey(String keyword) throws Exception {
		Key key = generateKey(keyword);
		byte[] bytes = key.getEncoded();
		
		StringBuilder strb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two lowercase hex digits, so the 32-byte key prints as 64
			// characters.
			strb.append(String.format("%02x", bytes[i]));
		}
		return strb.toString();
	}

	public static String encrypt(String data, String keyword) throws Exception {

		Security.addProvider(PROVIDER);

		Cipher c = Cipher.getInstance(CIPHER_ALGORITHM, PROVIDER);
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV is drawn on every call, because GCM must not reuse an IV under the
		// same key.
		new SecureRandom().nextBytes(iv);
		c.init(Cipher.ENCRYPT_MODE, generateKey(keyword), new GCMParameterSpec(128, iv));
		byte[] bytes = c.doFinal(data.getBytes());
		
		// The IV comes first, then the ciphertext with its 16-byte tag: 10 plaintext bytes become
		// 12 + 10 + 16 = 38 bytes before Base64.
		return Base64.toBase64String(Arrays.concatenate(iv, bytes));
	}

	public static String decrypt(String data, String keyword) throws Exception {
		Cipher c = Cipher.getInstance(CIPHER_ALGORITHM, PROVIDER);
		byte[] all = Base64.decode(data);
		// The first 12 decoded bytes are taken as the IV and the rest as ciphertext plus tag; a
		// wrong passphrase or altered input makes doFinal throw instead of returning text.
		c.init(Cipher.DECRYPT_MODE, generateKey(keyword), new GCMParameterSpec(128, all, 0, IV_LENGTH));
		byte[] bytes = c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		return new String(bytes,"UTF-8");
	}

	public  static void main(String[] args) throws UnsupportedEncodingException {
		String keyword = "woshiyigezhongguoren"; // 密钥
		String str = "我是中国人，这里在干啥。。"; // 原文
		try {
			System.out.println("原文：" + str);
			System.out.println("密钥：" + getKey(keyword));
			String passStr = encrypt(str, keyword);
			System.out.println("加密后：" + passStr);
			System.out.println("解密后：" + decrypt(passStr, keyword));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
