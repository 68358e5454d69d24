package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for the reader engine's string option (see ZLOption for where it is kept).
 */
public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue != null ? defaultValue : "";
	}

	public String getValue() {
		return getConfigValue(myDefaultValue);
	}

	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		if (!value.equals(getValue())) {
			setConfigValue(value);
		}
	}
}
