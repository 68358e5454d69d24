package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the reader engine's file abstraction: a file on disk, or an entry of a .zip archive
 * (path "archive.zip:entry").
 */
public class ZLFile {
	private final String myPath;
	private final File myPhysicalFile;
	private final String myEntryName;

	/**
	 * Any path is taken as a file on disk, unlike the reader engine, where a path of the form
	 * archive:entry gives the entry inside that archive.
	 */
	public static ZLFile createFileByPath(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		return new ZLFile(new File(path));
	}

	private ZLFile(File file) {
		myPhysicalFile = file;
		myEntryName = null;
		myPath = file.getAbsolutePath();
	}

	private ZLFile(File archive, String entryName) {
		myPhysicalFile = archive;
		myEntryName = entryName;
		myPath = archive.getAbsolutePath() + ":" + entryName;
	}

	public String getPath() {
		return myPath;
	}

	/** The physical file, or for an archive entry the archive holding it. */
	public File getPhysicalFile() {
		return myPhysicalFile;
	}

	public boolean isEntryInsideArchive() {
		return myEntryName != null;
	}

	public String getShortName() {
		final String name = myEntryName != null ? myEntryName : myPhysicalFile.getName();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public String getExtension() {
		final String name = getShortName();
		final int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	public boolean exists() {
		return myEntryName == null ? myPhysicalFile.exists() : true;
	}

	public boolean isDirectory() {
		return myEntryName == null && myPhysicalFile.isDirectory();
	}

	/**
	 * Only .zip files count as archives here, while the reader engine also opens tar-based
	 * archives.
	 */
	public boolean isArchive() {
		return myEntryName == null && "zip".equals(getExtension());
	}

	/** The files of a folder or the entries of a .zip archive; empty for anything else. */
	public List<ZLFile> children() {
		final List<ZLFile> children = new ArrayList<ZLFile>();
		if (isDirectory()) {
			final File[] files = myPhysicalFile.listFiles();
			if (files != null) {
				for (File f : files) {
					children.add(new ZLFile(f));
				}
			}
		} else if (isArchive()) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(myPhysicalFile);
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					final ZipEntry entry = e.nextElement();
					if (!entry.isDirectory()) {
						children.add(new ZLFile(myPhysicalFile, entry.getName()));
					}
				}
			} catch (IOException e) {
				// an unreadable archive has no children
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return children;
	}

	public InputStream getInputStream() throws IOException {
		if (myEntryName == null) {
			return new FileInputStream(myPhysicalFile);
		}
		final ZipFile zip = new ZipFile(myPhysicalFile);
		final ZipEntry entry = zip.getEntry(myEntryName);
		if (entry == null) {
			zip.close();
			throw new IOException("no entry " + myEntryName);
		}
		return new java.io.FilterInputStream(zip.getInputStream(entry)) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZLFile && ((ZLFile) o).myPath.equals(myPath);
	}

	@Override
	public int hashCode() {
		return myPath.hashCode();
	}
}
