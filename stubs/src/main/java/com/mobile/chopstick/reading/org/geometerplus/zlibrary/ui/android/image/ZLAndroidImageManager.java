package com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Stand-in for the reader engine's Android image manager: hands out decodable data for an image.
 */
public final class ZLAndroidImageManager {
	private static final ZLAndroidImageManager ourInstance = new ZLAndroidImageManager();

	public static ZLAndroidImageManager Instance() {
		return ourInstance;
	}

	private ZLAndroidImageManager() {
	}

	/** Null when the image has no bytes. */
	public ZLAndroidImageData getImageData(ZLImage image) {
		final byte[] bytes = image != null ? image.getBytes() : null;
		return bytes != null && bytes.length > 0 ? new ZLAndroidImageData(bytes) : null;
	}
}
