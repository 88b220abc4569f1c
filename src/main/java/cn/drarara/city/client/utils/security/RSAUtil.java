package cn.drarara.city.client.utils.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 1024：公钥 X.509、私钥 PKCS#8，以 Base64 字符串交换
 */
public class RSAUtil {

	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final int MAX_DECRYPT_BLOCK = 128;

	public static Map<String, Object> genKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		Map<String, Object> keyMap = new HashMap<String, Object>(2);
		keyMap.put(PUBLIC_KEY, keyPair.getPublic());
		keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
		return keyMap;
	}

	public static String getPublicKey(Map<String, Object> keyMap) {
		return Base64.encodeToString(((Key) keyMap.get(PUBLIC_KEY)).getEncoded(), Base64.NO_WRAP);
	}

	public static String getPrivateKey(Map<String, Object> keyMap) {
		return Base64.encodeToString(((Key) keyMap.get(PRIVATE_KEY)).getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * 私钥解密：data 为 Base64 密文（RSA/ECB/PKCS1Padding，每 128 字节一块），返回 UTF-8 明文
	 */
	public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
		byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
		Key key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < encrypted.length; i += MAX_DECRYPT_BLOCK) {
			out.write(cipher.doFinal(encrypted, i, Math.min(MAX_DECRYPT_BLOCK, encrypted.length - i)));
		}
		return out.toString("UTF-8");
	}
}
