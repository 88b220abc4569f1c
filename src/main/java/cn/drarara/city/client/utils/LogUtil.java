package cn.drarara.city.client.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "--ecardCity--";

	private static String getStackTrace(String log, StackTraceElement[] stes) {
		int i = 1;
		while (i < stes.length - 1 && LogUtil.class.getName().equals(stes[i].getClassName())) {
			i++;
		}
		String className = stes[i].getFileName().split("\\.")[0];
		String methodName = stes[i].getMethodName();
		int lineNumber = stes[i].getLineNumber();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(className);
		sb.append(".java ");
		sb.append(methodName);
		sb.append("()");
		sb.append(" line:");
		sb.append(lineNumber);
		sb.append("] ");
		sb.append(log);

		return sb.toString();
	}

	private static String getStackTrace(String log) {
		return getStackTrace(log, new Throwable().getStackTrace());
	}

	/**
	 * Send a Log.v log message
	 */
	public static void v(String msg) {
		v(TAG, msg);
	}

	/**
	 * Send a Log.i log message
	 */
	public static void i(String msg) {
		i(TAG, msg);
	}

	/**
	 * Send a Log.d log message
	 */
	public static void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * Send a Log.w log message
	 */
	public static void w(String msg) {
		w(TAG, msg);
	}

	/**
	 * Send a Log.e log message
	 */
	public static void e(String msg, Throwable tr) {
		StringBuilder sb = new StringBuilder(msg);
		StackTraceElement[] trace = tr.getStackTrace();
		for (StackTraceElement traceElement : trace) {
			sb.append("\nat " + traceElement);
		}
		e(TAG, sb.toString());
	}

	/**
	 * Send a Log.e log message
	 */
	public static void e(String msg) {
		e(TAG, msg);
	}

	/**
	 * Send a Log.v log message
	 */
	public static void v(String tag, String msg) {
		if (UrlUtils.isDebug()) {
			Log.v(tag, getStackTrace(msg));
		}
	}

	/**
	 * Send a Log.i log message
	 */
	public static void i(String tag, String msg) {
		if (UrlUtils.isDebug()) {
			Log.i(tag, getStackTrace(msg));
		}
	}

	/**
	 * Send a Log.d log message
	 */
	public static void d(String tag, String msg) {
		if (UrlUtils.isDebug()) {
			Log.d(tag, getStackTrace(msg));
		}
	}

	/**
	 * Send a Log.w log message
	 */
	public static void w(String tag, String msg) {
		if (UrlUtils.isDebug()) {
			Log.w(tag, getStackTrace(msg));
		}
	}

	/**
	 * Send a Log.e log message
	 */
	public static void e(String tag, String msg) {
		if (UrlUtils.isDebug()) {
			Log.e(tag, getStackTrace(msg));
		}
	}
}
