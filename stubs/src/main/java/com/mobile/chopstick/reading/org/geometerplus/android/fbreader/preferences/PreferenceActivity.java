package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Stand-in for the reader engine's settings screen: the font size and the wallpaper, edited in
 * place in the reader's option store.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
	private static final String[] WALLPAPERS = {
		"", "wallpapers/leather.jpg", "wallpapers/sepia.jpg", "wallpapers/wood.jpg",
		"wallpapers/style01.jpg", "wallpapers/style02.jpg"
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(ZLOption.PREFERENCES_NAME);
		final ZLResource resource = ZLResource.resource("preferences");
		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		// Only the font size and the wallpaper are offered; the reader engine's own settings
		// screen has many more sections.
		final ZLIntegerRangeOption fontSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		final String[] sizes = new String[fontSize.MaxValue - fontSize.MinValue + 1];
		for (int i = 0; i < sizes.length; ++i) {
			sizes[i] = String.valueOf(fontSize.MinValue + i);
		}
		final ListPreference fontPreference = new ListPreference(this);
		fontPreference.setKey(fontSize.getKey());
		fontPreference.setTitle(resource.getResource("fontSize").getValue());
		fontPreference.setEntries(sizes);
		fontPreference.setEntryValues(sizes);
		fontPreference.setDefaultValue(String.valueOf(fontSize.getValue()));
		screen.addPreference(fontPreference);

		final String[] names = new String[WALLPAPERS.length];
		names[0] = resource.getResource("wallpaperNone").getValue();
		for (int i = 1; i < WALLPAPERS.length; ++i) {
			names[i] = WALLPAPERS[i].substring(WALLPAPERS[i].indexOf('/') + 1, WALLPAPERS[i].indexOf('.'));
		}
		final ListPreference wallpaperPreference = new ListPreference(this);
		wallpaperPreference.setKey("Colors:defaultLight:Wallpaper");
		wallpaperPreference.setTitle(resource.getResource("wallpaper").getValue());
		wallpaperPreference.setEntries(names);
		wallpaperPreference.setEntryValues(WALLPAPERS);
		wallpaperPreference.setDefaultValue("");
		screen.addPreference(wallpaperPreference);

		setPreferenceScreen(screen);
		setResult(RESULT_OK);
	}
}
