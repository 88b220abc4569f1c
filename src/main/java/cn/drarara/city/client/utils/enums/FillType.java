package cn.drarara.city.client.utils.enums;

/**
 * 字节填充的类型，getValue() 为填充用的文字
 */
public enum FillType {
	/** 补 "0"（十六进制字段按位补零） */
	FILL_ONE("0"),
	/** 补空格 */
	FILL_SPACE(" "),
	/** 不填充 */
	FILL_NONE("");

	private final String value;

	FillType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
