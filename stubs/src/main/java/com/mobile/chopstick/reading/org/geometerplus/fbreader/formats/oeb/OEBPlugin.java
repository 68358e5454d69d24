package com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.oeb;

import android.util.Xml;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel.BookModel;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel.TOCTree;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLZipEntryImage;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the reader engine's EPUB plugin. It reads the OPF package (metadata, manifest,
 * spine, cover), turns the spine's XHTML documents into plain-text paragraphs (one per block
 * element: p, div, headings, list items, ...; text outside blocks, as in a bare a, is its own
 * paragraph) and the NCX into the table of contents. The numbering depends on the file only.
 */
public final class OEBPlugin extends FormatPlugin {
	private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
			"p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ul", "ol", "dl", "dt", "dd",
			"blockquote", "pre", "table", "tr", "td", "th", "caption", "hr", "section",
			"article", "header", "footer", "aside", "center", "address", "body"));
	private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList(
			"head", "script", "style"));

	@Override
	public boolean acceptsFile(ZLFile file) {
		// Only .epub files on disk are accepted here, while the reader engine's EPUB plugin also
		// takes .opf and .oebzip files.
		return !file.isEntryInsideArchive() && "epub".equals(file.getExtension());
	}

	/** What the OPF package document says. */
	private static final class Package {
		String title;
		String language;
		final List<String> creators = new ArrayList<String>();
		final Map<String, String> idToHref = new HashMap<String, String>();
		final Map<String, String> idToType = new HashMap<String, String>();
		final List<String> spineIds = new ArrayList<String>();
		String tocId;
		String coverId;
		String coverHref;
	}

	private static XmlPullParser newParser(InputStream stream) throws Exception {
		final XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		} catch (Exception e) {
		}
		try {
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (Exception e) {
		}
		parser.setInput(stream, null);
		try {
			parser.defineEntityReplacementText("nbsp", "\u00a0");
			parser.defineEntityReplacementText("mdash", "\u2014");
			parser.defineEntityReplacementText("hellip", "\u2026");
			parser.defineEntityReplacementText("copy", "\u00a9");
		} catch (Exception e) {
		}
		return parser;
	}

	private static String opfPath(ZipFile zip) {
		final ZipEntry container = zip.getEntry("META-INF/container.xml");
		if (container != null) {
			try {
				final InputStream stream = zip.getInputStream(container);
				try {
					final XmlPullParser parser = newParser(stream);
					for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
						if (e == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
							final String path = parser.getAttributeValue(null, "full-path");
							if (path != null && zip.getEntry(path) != null) {
								return path;
							}
						}
					}
				} finally {
					stream.close();
				}
			} catch (Exception e) {
			}
		}
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
			final String name = en.nextElement().getName();
			if (name.toLowerCase().endsWith(".opf")) {
				return name;
			}
		}
		return null;
	}

	/** Resolves an href against the folder of the document (base ends with '/' or is ""). */
	private static String resolve(String base, String href) {
		try {
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		final List<String> parts = new ArrayList<String>();
		for (String p : (base + href).split("/")) {
			if (p.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (p.length() > 0 && !p.equals(".")) {
				parts.add(p);
			}
		}
		final StringBuilder path = new StringBuilder();
		for (String p : parts) {
			if (path.length() > 0) {
				path.append('/');
			}
			path.append(p);
		}
		return path.toString();
	}

	private static String folder(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	private static Package readPackage(ZipFile zip, String opfPath) throws Exception {
		final Package pkg = new Package();
		final String base = folder(opfPath);
		final InputStream stream = zip.getInputStream(zip.getEntry(opfPath));
		try {
			final XmlPullParser parser = newParser(stream);
			boolean inMetadata = false;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.END_TAG && "metadata".equals(parser.getName())) {
					inMetadata = false;
				}
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				final String name = parser.getName();
				if ("metadata".equals(name)) {
					inMetadata = true;
				} else if (inMetadata && "title".equals(name)) {
					final String title = parser.nextText();
					if (pkg.title == null && title.trim().length() > 0) {
						pkg.title = title.trim();
					}
				} else if (inMetadata && "creator".equals(name)) {
					pkg.creators.add(parser.nextText());
				} else if (inMetadata && "language".equals(name)) {
					pkg.language = parser.nextText().trim();
				} else if ("meta".equals(name)
						&& "cover".equals(parser.getAttributeValue(null, "name"))) {
					pkg.coverId = parser.getAttributeValue(null, "content");
				} else if ("item".equals(name)) {
					final String id = parser.getAttributeValue(null, "id");
					final String href = parser.getAttributeValue(null, "href");
					final String type = parser.getAttributeValue(null, "media-type");
					if (id != null && href != null) {
						pkg.idToHref.put(id, resolve(base, href));
						pkg.idToType.put(id, type != null ? type : "");
						final String properties = parser.getAttributeValue(null, "properties");
						if (properties != null && properties.contains("cover-image")) {
							pkg.coverHref = resolve(base, href);
						}
					}
				} else if ("spine".equals(name)) {
					pkg.tocId = parser.getAttributeValue(null, "toc");
				} else if ("itemref".equals(name)) {
					final String idref = parser.getAttributeValue(null, "idref");
					if (idref != null) {
						pkg.spineIds.add(idref);
					}
				}
			}
		} finally {
			stream.close();
		}
		if (pkg.coverHref == null && pkg.coverId != null) {
			final String type = pkg.idToType.get(pkg.coverId);
			if (type != null && type.startsWith("image/")) {
				pkg.coverHref = pkg.idToHref.get(pkg.coverId);
			}
		}
		if (pkg.tocId == null || !pkg.idToHref.containsKey(pkg.tocId)) {
			pkg.tocId = null;
			for (Map.Entry<String, String> item : pkg.idToType.entrySet()) {
				if ("application/x-dtbncx+xml".equals(item.getValue())) {
					pkg.tocId = item.getKey();
				}
			}
		}
		return pkg;
	}

	private static Package readPackage(ZLFile file, ZipFile zip) {
		try {
			final String opfPath = opfPath(zip);
			return opfPath != null ? readPackage(zip, opfPath) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean readMetaInfo(Book book) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(book.File.getPhysicalFile());
			final Package pkg = readPackage(book.File, zip);
			if (pkg == null) {
				return false;
			}
			book.setTitle(pkg.title);
			book.setLanguage(pkg.language);
			for (String creator : pkg.creators) {
				book.addAuthor(creator);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(zip);
		}
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(file.getPhysicalFile());
			final Package pkg = readPackage(file, zip);
			if (pkg == null || pkg.coverHref == null || zip.getEntry(pkg.coverHref) == null) {
				return null;
			}
			return new ZLZipEntryImage(file.getPhysicalFile(), pkg.coverHref);
		} catch (IOException e) {
			return null;
		} finally {
			close(zip);
		}
	}

	@Override
	public boolean readModel(BookModel model) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(model.Book.File.getPhysicalFile());
			final Package pkg = readPackage(model.Book.File, zip);
			if (pkg == null) {
				return false;
			}
			final Map<String, Integer> anchors = new HashMap<String, Integer>();
			for (String id : pkg.spineIds) {
				final String path = pkg.idToHref.get(id);
				final ZipEntry entry = path != null ? zip.getEntry(path) : null;
				if (entry == null) {
					continue;
				}
				anchors.put(path, model.Paragraphs.size());
				final InputStream stream = zip.getInputStream(entry);
				try {
					readDocument(newParser(stream), path, model.Paragraphs, anchors);
				} catch (Exception e) {
					// a broken document keeps the paragraphs read up to the fault
				} finally {
					stream.close();
				}
			}
			if (pkg.tocId != null) {
				final String ncxPath = pkg.idToHref.get(pkg.tocId);
				final ZipEntry entry = zip.getEntry(ncxPath);
				if (entry != null) {
					final InputStream stream = zip.getInputStream(entry);
					try {
						readNavMap(newParser(stream), folder(ncxPath), model.TOCTree, anchors);
					} catch (Exception e) {
						// the contents read up to the fault are kept
					} finally {
						stream.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(zip);
		}
	}

	/**
	 * Unlike the reader engine, which builds a styled text model that keeps images, hyperlinks and
	 * formatting, this stub keeps each paragraph as a plain string, so images and links are lost.
	 */
	private static void readDocument(XmlPullParser parser, String path, List<String> paragraphs,
			Map<String, Integer> anchors) throws Exception {
		final StringBuilder text = new StringBuilder();
		int skipped = 0;
		int pre = 0;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG) {
				final String name = parser.getName().toLowerCase();
				if (SKIPPED.contains(name)) {
					++skipped;
				} else if (skipped == 0) {
					if (BLOCKS.contains(name)) {
						flush(text, paragraphs);
					}
					if ("pre".equals(name)) {
						++pre;
					} else if ("br".equals(name)) {
						text.append('\n');
					}
					final String id = parser.getAttributeValue(null, "id");
					if (id != null && !anchors.containsKey(path + "#" + id)) {
						anchors.put(path + "#" + id, paragraphs.size());
					}
				}
			} else if (e == XmlPullParser.END_TAG) {
				final String name = parser.getName().toLowerCase();
				if (SKIPPED.contains(name)) {
					--skipped;
				} else if (skipped == 0) {
					if ("pre".equals(name)) {
						--pre;
					}
					if (BLOCKS.contains(name)) {
						flush(text, paragraphs);
					}
				}
			} else if ((e == XmlPullParser.TEXT || e == XmlPullParser.ENTITY_REF) && skipped == 0) {
				final String piece = parser.getText();
				if (piece != null) {
					text.append(pre > 0 ? piece : piece.replaceAll("[ \\t\\r\\n]+", " "));
				}
			}
		}
		flush(text, paragraphs);
	}

	private static void flush(StringBuilder text, List<String> paragraphs) {
		final String paragraph = text.toString().replaceAll(" *\n *", "\n").trim();
		if (paragraph.length() > 0) {
			paragraphs.add(paragraph);
		}
		text.setLength(0);
	}

	private static void readNavMap(XmlPullParser parser, String base, TOCTree root,
			Map<String, Integer> anchors) throws Exception {
		// navPoint titles come after the start tag, so entries are made when their label or
		// content is known: a stack of open navPoints, each created on its first label.
		final List<TOCTree> open = new ArrayList<TOCTree>();
		final List<String> labels = new ArrayList<String>();
		final List<Integer> references = new ArrayList<Integer>();
		boolean inNavMap = false;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				if ("navMap".equals(name)) {
					inNavMap = true;
				} else if (inNavMap && "navPoint".equals(name)) {
					ensureCreated(open, labels, references, root);
					open.add(null);
					labels.add("");
					references.add(-1);
				} else if (inNavMap && "text".equals(name) && !open.isEmpty()
						&& open.get(open.size() - 1) == null) {
					labels.set(labels.size() - 1, parser.nextText().trim());
				} else if (inNavMap && "content".equals(name) && !open.isEmpty()) {
					final String src = parser.getAttributeValue(null, "src");
					if (src != null) {
						final int hash = src.indexOf('#');
						final String file = resolve(base, hash < 0 ? src : src.substring(0, hash));
						Integer paragraph = hash < 0 ? null : anchors.get(file + src.substring(hash));
						if (paragraph == null) {
							paragraph = anchors.get(file);
						}
						references.set(references.size() - 1, paragraph != null ? paragraph : -1);
					}
				}
			} else if (e == XmlPullParser.END_TAG) {
				final String name = parser.getName();
				if ("navMap".equals(name)) {
					inNavMap = false;
				} else if (inNavMap && "navPoint".equals(name) && !open.isEmpty()) {
					ensureCreated(open, labels, references, root);
					open.remove(open.size() - 1);
					labels.remove(labels.size() - 1);
					references.remove(references.size() - 1);
				}
			}
		}
	}

	private static void ensureCreated(List<TOCTree> open, List<String> labels,
			List<Integer> references, TOCTree root) {
		for (int i = 0; i < open.size(); ++i) {
			if (open.get(i) == null) {
				final TOCTree parent = i == 0 ? root : open.get(i - 1);
				final TOCTree tree = new TOCTree(parent, labels.get(i));
				tree.setReference(references.get(i));
				open.set(i, tree);
			}
		}
	}

	private static void close(ZipFile zip) {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
			}
		}
	}
}
