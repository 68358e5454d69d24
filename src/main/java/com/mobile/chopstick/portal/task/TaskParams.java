package com.mobile.chopstick.portal.task;

import java.util.HashMap;

/**
 * Named values handed to a task and back from it. A missing key gives null from get and
 * getString; getInt and getBoolean then throw an unchecked exception.
 */
public class TaskParams {

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public TaskParams() {
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Numbers are cut toward zero, so 3.9 gives 3. A missing key is parsed as "null" and throws
	 * NumberFormatException.
	 */
	public int getInt(String key) {
		Object value = params.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(String.valueOf(value));
	}

	/**
	 * Only "true", in any case, gives true. A missing key or any other text gives false.
	 */
	public boolean getBoolean(String key) {
		Object value = params.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Boolean.parseBoolean(String.valueOf(value));
	}
}
