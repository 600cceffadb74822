/*
 * Setting kinds, each paired with a fixed int code; NULL carries -1.
 */
package com.dl.nevermissfajr.Enum;

public enum SettingType {
	TRIVIA(0), SHAKE(1), SYSTEM_ALARM(2), NULL(-1);
	private int value;

	private SettingType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
