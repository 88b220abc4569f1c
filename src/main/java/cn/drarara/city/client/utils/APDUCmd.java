/*
 * Collects smart-card APDU commands as hex text, two characters per byte. Several commands share a
 * prefix and differ only in the two-byte file identifier appended to it, and the class holds
 * constants only.
 */
package cn.drarara.city.client.utils;

/**
 * All fields are compile-time String constants, so other classes inline their values and must be
 * recompiled when one changes.
 */
public class APDUCmd {

	/**
	 * 系统定义的APDU指令名称
	 */
	//取4字节随机数
	public static final String C_APDU_RANDOM = "0084000004";
	//取8字节随机数
	public static final String C_APDU_RANDOM8 = "0084000008";
	//选用3F00文件
	public static final String C_APDU_3F00 = "00A4000002" + "3F00";
	//选用EC01文件
	public static final String C_APDU_EC01 = "00A4000002" + "EC01";
	//选用EC11文件
	public static final String C_APDU_EC11 = "00A4000002" + "EC11";
	//选用EC12文件
	public static final String C_APDU_EC12 = "00A4000002" + "EC12";
	//PIN卡密码
	public static final String C_APDU_STPWDPIN = "0020000003000000";
	//充值初始化请求
	public static final String C_APDU_RECHARGE_INIT = "805000020B" + "0100000000000000000000";
	//充值请求
	public static final String C_APDU_RECHARGE = "805200000B" + "0000000000000000000000";
	//消费初始化请求
	public static final String C_APDU_CONSUME_INIT = "805001020B" + "0100000000000000000000";
	//消费请求
	public static final String C_APDU_CONSUME = "805401000F" + "000000000000000000000000000000";
	
	//从卡中获取的学工号
	public static final String C_APDU_USERNAME = "00B0960214";
	//从卡中获取的单位名称
	public static final String C_APDU_SCHOOLNAME = "00B0962F3E";
	//从卡中获取的姓名
	public static final String C_APDU_USERINFO = "00B0962F3E";

	//从卡中获取的外部认证号
	public static final String C_APDU_OUTID = "00B0968414";
	
	//交易记录APDU
	public static final String C_APDU_TRADINGRECORD = "00B201C417";
	
	//交易查询
	public static final String C_APDU_QUERYBALANCE = "805C000204";
	
	//读取应用序列号
	public static final String C_APDU_ASN = "00B0950A0A";
	
}
