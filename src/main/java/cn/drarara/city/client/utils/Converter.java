package cn.drarara.city.client.utils;

/**
 * 十六进制与定长字符串的转换，十六进制一律大写
 */
public class Converter {

	public static String toHexString(long value) {
		return Long.toHexString(value).toUpperCase();
	}

	/**
	 * 十六进制，左补 "0" 到 width 位（更长时原样返回）
	 */
	public static String toHexString(long value, int width) {
		return leftAddSpace(toHexString(value), width, "0");
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制串转字节；奇数长度时右补一个 "0"，非十六进制字符抛 IllegalArgumentException
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = hex + "0";
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}

	/**
	 * 放入 width 位的 "0" 域中右对齐：短的左补 "0"，长的只留最后 width 位；null 视为 ""
	 */
	public static String coverString(String str, int width) {
		String s = leftAddSpace(str == null ? "" : str, width, "0");
		return s.substring(s.length() - width);
	}

	/**
	 * 左边重复补 fill 直到长度达到 width（已够长或 fill 为空时原样返回）
	 */
	public static String leftAddSpace(String str, int width, String fill) {
		StringBuilder sb = new StringBuilder();
		while (fill.length() > 0 && sb.length() + str.length() < width) {
			sb.append(fill);
		}
		return sb.append(str).toString();
	}

	/**
	 * 右边重复补 fill 直到长度达到 width（已够长或 fill 为空时原样返回）
	 */
	public static String rightAddSpace(String str, int width, String fill) {
		StringBuilder sb = new StringBuilder(str);
		while (fill.length() > 0 && sb.length() < width) {
			sb.append(fill);
		}
		return sb.toString();
	}
}
