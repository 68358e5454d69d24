package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for the reader engine's integer option bound to [MinValue, MaxValue]; values outside
 * the range are clamped (see ZLOption for where it is kept).
 */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefaultValue;

	public ZLIntegerRangeOption(String group, String optionName, int minValue, int maxValue, int defaultValue) {
		super(group, optionName);
		MinValue = minValue;
		MaxValue = maxValue;
		myDefaultValue = clamp(defaultValue);
	}

	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		try {
			return clamp(Integer.parseInt(getConfigValue(String.valueOf(myDefaultValue))));
		} catch (NumberFormatException e) {
			return myDefaultValue;
		}
	}

	public void setValue(int value) {
		value = clamp(value);
		if (value != getValue()) {
			setConfigValue(String.valueOf(value));
		}
	}
}
