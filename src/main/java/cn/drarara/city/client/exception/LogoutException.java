package cn.drarara.city.client.exception;

/**
 * 登出异常类
 */
public class LogoutException extends BaseException {
}
