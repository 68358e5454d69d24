package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;

/**
 * Stand-in for the reader engine's option base: a named value kept as a string in the
 * SharedPreferences file "reader_options" (in memory until a Context has been given to init).
 * A change repaints the current view.
 */
public abstract class ZLOption {
	public static final String PREFERENCES_NAME = "reader_options";
	private static SharedPreferences ourPreferences;

	public static void init(Context context) {
		ourPreferences = context.getApplicationContext()
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private final String myKey;
	private String myMemoryValue;

	protected ZLOption(String group, String optionName) {
		myKey = group + ":" + optionName;
	}

	public String getKey() {
		return myKey;
	}

	protected String getConfigValue(String defaultValue) {
		if (ourPreferences != null) {
			return ourPreferences.getString(myKey, defaultValue);
		}
		return myMemoryValue != null ? myMemoryValue : defaultValue;
	}

	protected void setConfigValue(String value) {
		if (ourPreferences != null) {
			ourPreferences.edit().putString(myKey, value).commit();
		} else {
			myMemoryValue = value;
		}
		final ZLApplication application = ZLApplication.Instance();
		final ZLView view = application != null ? application.getCurrentView() : null;
		if (view != null) {
			view.refreshCanvas();
		}
	}
}
