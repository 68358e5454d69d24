package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the reader engine's image stored as an entry of a zip file (an EPUB's cover).
 */
public final class ZLZipEntryImage extends ZLLoadableImage {
	private final File myArchive;
	private final String myEntryName;

	public ZLZipEntryImage(File archive, String entryName) {
		myArchive = archive;
		myEntryName = entryName;
	}

	@Override
	protected byte[] load() {
		ZipFile zip = null;
		try {
			zip = new ZipFile(myArchive);
			final ZipEntry entry = zip.getEntry(myEntryName);
			if (entry == null) {
				return null;
			}
			final InputStream in = zip.getInputStream(entry);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
