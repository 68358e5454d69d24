package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image;

/**
 * Stand-in for the reader engine's image: encoded image bytes (JPEG, PNG, ...).
 */
public abstract class ZLImage {
	/** The encoded image, or null when it cannot be had. */
	public abstract byte[] getBytes();
}
