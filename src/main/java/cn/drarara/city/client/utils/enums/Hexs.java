package cn.drarara.city.client.utils.enums;

/**
 * 字段值的进制：HEX_10 为十进制，序列化前转换为16进制；HEX_16 原样使用
 */
public enum Hexs {
	HEX_10, HEX_16
}
