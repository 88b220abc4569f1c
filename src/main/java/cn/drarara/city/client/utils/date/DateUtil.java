package cn.drarara.city.client.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串的转换
 */
public class DateUtil {

	public static String DateToString(Date date, DateStyle style) {
		return DateToString(date, style.getValue());
	}

	/**
	 * 按格式输出日期，date 为 null 时返回 null
	 */
	public static String DateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Date date, String pattern) {
		return DateToString(date, pattern);
	}

	public static Date parse(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}
}
