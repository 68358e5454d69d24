package com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the reader engine's decoded-image access on Android: bitmaps from encoded bytes.
 */
public final class ZLAndroidImageData {
	private final byte[] myBytes;

	ZLAndroidImageData(byte[] bytes) {
		myBytes = bytes;
	}

	public Bitmap getFullSizeBitmap() {
		return BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);
	}

	/** The image scaled down, keeping its proportions, to fit maxWidth x maxHeight; null if undecodable. */
	public Bitmap getBitmap(int maxWidth, int maxHeight) {
		final Bitmap full = getFullSizeBitmap();
		if (full == null || full.getWidth() <= 0 || full.getHeight() <= 0) {
			return null;
		}
		final float scale = Math.min(1f, Math.min(
				(float) maxWidth / full.getWidth(), (float) maxHeight / full.getHeight()));
		if (scale >= 1f) {
			return full;
		}
		final int w = Math.max(1, Math.round(full.getWidth() * scale));
		final int h = Math.max(1, Math.round(full.getHeight() * scale));
		return Bitmap.createScaledBitmap(full, w, h, true);
	}
}
