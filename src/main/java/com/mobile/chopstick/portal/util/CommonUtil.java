package com.mobile.chopstick.portal.util;

import android.content.Context;
import android.content.Intent;

import com.mobile.chopstick.R;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the portal, reading, backup and MMS code.
 */
public final class CommonUtil {

	/**
	 * Every time shown or stored by the app has this form. Local times (getNow) and server
	 * times (formatLongTime) share the endorseTime column, which is sorted as text.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private CommonUtil() {
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			// MD5 and UTF-8 exist on every Java platform, so this is reached only when str is
			// null.
			throw new IllegalStateException(e);
		}
	}

	/** Lowercase hex digits, two for each byte. */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign bits of the shift: byte 0xAB gives 10 and 11, written "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * A new unique id, used for endorsements written on this device.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A stable id of a file, made from its absolute path: the same path always gives the same
	 * id, and the id is safe as a file name (hex digits only).
	 */
	public static String getHash(String absolutePath) {
		return getMD5Str(absolutePath);
	}

	/**
	 * The current time, in the same form as formatLongTime.
	 */
	public static String getNow() {
		// A new format is made each call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps ASCII digits, so text order stays time order.
		return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
	}

	/**
	 * Epoch milliseconds, as text, to display time. Throws NumberFormatException when the text is
	 * not a number (e.g. an empty SOAP value).
	 */
	public static String formatLongTime(String millis) {
		long time = Long.parseLong(millis.trim());
		// Uses the device's time zone.
		return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(time));
	}

	/**
	 * Pixels to density-independent pixels, rounded.
	 */
	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the result: 75 px at density 1.5 gives 50 dip.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Asks the launcher to put a shortcut to the app on the home screen.
	 */
	public static void addShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		context.sendBroadcast(shortcut);
	}

	/**
	 * The key names of a JSON object; an empty array for an empty object.
	 */
	public static String[] getNames(JSONObject jo) {
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Sorts a[low..high] in place, largest first, and returns a. Backup names begin with their
	 * time, so the newest backup comes first. high < low (an empty list) leaves a as it is.
	 */
	public static String[] myQuickSort(String[] a, int low, int high) {
		if (low >= high) {
			return a;
		}
		// Hoare partition with the middle element as pivot, and the comparisons reversed for
		// descending order. For example, {"1","3","2"} becomes {"3","2","1"}.
		String pivot = a[(low + high) >>> 1];
		int i = low, j = high;
		while (i <= j) {
			while (a[i].compareTo(pivot) > 0) {
				i++;
			}
			while (a[j].compareTo(pivot) < 0) {
				j--;
			}
			if (i <= j) {
				String t = a[i];
				a[i] = a[j];
				a[j] = t;
				i++;
				j--;
			}
		}
		// After the pass, every element of a[low..j] is at least as large as every element of
		// a[i..high].
		myQuickSort(a, low, j);
		myQuickSort(a, i, high);
		return a;
	}

	/**
	 * The file name of a new backup: its time, then the user's tag, then ".xml". The name becomes
	 * a version label and a URL path segment, so only ASCII letters, digits, '-' and '_' of the
	 * tag are kept.
	 */
	public static String getXmlFileName(String tag) {
		String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		// A tag of "my tag!" gives 14 digits, then "_mytag.xml". An empty or fully stripped tag
		// gives just the digits and ".xml".
		String safeTag = tag == null ? "" : tag.replaceAll("[^A-Za-z0-9_\\-]", "");
		if (safeTag.length() > 0) {
			name += "_" + safeTag;
		}
		return name + ".xml";
	}

	/**
	 * A writable local folder for backup and restore files; it exists and ends with a
	 * separator.
	 */
	public static String getStorePath(Context context) {
		File dir = new File(context.getCacheDir(), "backup");
		// The result of mkdirs is not checked. A folder that already exists is fine.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
