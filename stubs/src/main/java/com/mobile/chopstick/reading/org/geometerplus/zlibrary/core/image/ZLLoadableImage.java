package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image;

/**
 * Stand-in for the reader engine's image that is read on demand: synchronize() loads it.
 */
public abstract class ZLLoadableImage extends ZLImage {
	private byte[] myBytes;
	private boolean mySynchronized;

	public final boolean isSynchronized() {
		return mySynchronized;
	}

	public final synchronized void synchronize() {
		if (!mySynchronized) {
			myBytes = load();
			mySynchronized = true;
		}
	}

	protected abstract byte[] load();

	@Override
	public final synchronized byte[] getBytes() {
		synchronize();
		return myBytes;
	}
}
