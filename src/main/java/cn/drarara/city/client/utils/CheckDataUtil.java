package cn.drarara.city.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CheckDataUtil {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验18位居民身份证号：17位数字加校验码（0-9 或 X），出生日期有效
	 */
	public static boolean checkCertno(String certno) {
		if (certno == null || !certno.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(certno.substring(6, 14));
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (certno.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(certno.charAt(17));
	}

	/**
	 * 字符串长度，非 ASCII 字符（如汉字）计 2
	 */
	public static int length(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 0x7F ? 2 : 1;
		}
		return length;
	}

	/**
	 * 长度未超过最大值时返回 true
	 */
	public static boolean isMax(int length, int max) {
		return length <= max;
	}
}
