package cn.drarara.city.client.utils.enums;

/**
 * 填充方向：往左或往右补足长度
 */
public enum FillWay {
	FILL_LEFT, FILL_RIGHT
}
