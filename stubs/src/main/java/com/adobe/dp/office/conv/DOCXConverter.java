// Stand-in for the EPUB writer library's Word-to-EPUB converter (com.adobe.dp.office.conv),
// written for this project. Fills a Publication from a WordDocument: title, author and
// language; one XHTML chapter per Heading 1 section (OPS/chapter<n>.html), paragraphs as <p>,
// headings as <h1>..<h6> with nested table-of-contents entries, line breaks, and the pictures
// (PNG, JPEG, GIF, BMP) read from the .docx zip. Tables and content controls are read through
// for their paragraphs. convert() lets no exception escape: on a malformed document it keeps
// what it has converted so far.
package com.adobe.dp.office.conv;

import com.adobe.dp.css.CSSLength;
import com.adobe.dp.css.CSSName;
import com.adobe.dp.css.SelectorRule;
import com.adobe.dp.epub.io.DataSource;
import com.adobe.dp.epub.io.ZipContainerSource;
import com.adobe.dp.epub.ncx.TOCEntry;
import com.adobe.dp.epub.opf.BitmapImageResource;
import com.adobe.dp.epub.opf.NCXResource;
import com.adobe.dp.epub.opf.OPSResource;
import com.adobe.dp.epub.opf.Publication;
import com.adobe.dp.epub.opf.StyleResource;
import com.adobe.dp.epub.ops.ImageElement;
import com.adobe.dp.epub.ops.OPSDocument;
import com.adobe.dp.epub.style.Stylesheet;
import com.adobe.dp.office.word.WordDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DOCXConverter {

    private static final String W = WordDocument.W;
    private static final String MC = "http://schemas.openxmlformats.org/markup-compatibility/2006";
    private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    private final WordDocument doc;
    private final Publication epub;
    private ZipContainerSource wordResources;

    private StyleResource style;
    private NCXResource toc;
    private OPSDocument chapterDoc;
    private int chapterCount;
    private boolean chapterHasContent;
    private final TOCEntry[] headings = new TOCEntry[7];
    private final Map<String, BitmapImageResource> images = new HashMap<String, BitmapImageResource>();

    public DOCXConverter(WordDocument doc, Publication epub) {
        this.doc = doc;
        this.epub = epub;
    }

    /** The .docx as a zip, where the pictures are read from. */
    public void setWordResources(ZipContainerSource wordResources) {
        this.wordResources = wordResources;
    }

    public void convert() {
        try {
            epub.addDCMetadata("title", doc.getTitle());
            epub.addDCMetadata("creator", doc.getCreator());
            epub.addDCMetadata("language", doc.getLanguage() != null ? doc.getLanguage() : "zh");
            style = epub.createStyleResource("OPS/styles.css");
            Stylesheet sheet = style.getStylesheet();
            SelectorRule p = sheet.getRuleForSelector(sheet.getSimpleSelector("p", null), true);
            p.set("text-indent", new CSSLength(2, "em"));
            p.set("margin", new CSSLength(0.3, "em"));
            SelectorRule h1 = sheet.getRuleForSelector(sheet.getSimpleSelector("h1", null), true);
            h1.set("text-align", new CSSName("center"));
            SelectorRule img = sheet.getRuleForSelector(sheet.getSimpleSelector("img", null), true);
            img.set("max-width", new CSSLength(100, "%"));
            toc = epub.getTOC();
            blocks(doc.getBody());
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                if (chapterDoc == null) {
                    newChapter();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void newChapter() {
        chapterCount++;
        OPSResource chapter = epub.createOPSResource("OPS/chapter" + chapterCount + ".html");
        epub.addToSpine(chapter);
        chapterDoc = chapter.getDocument();
        if (style != null) {
            chapterDoc.addStyleResource(style);
        }
        chapterHasContent = false;
    }

    private static boolean is(Node n, String ns, String name) {
        return n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName());
    }

    /** Paragraphs in document order, through tables, content controls and the like. */
    private void blocks(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || is(n, W, "sectPr") || is(n, W, "del") || is(n, MC, "Fallback")) {
                continue;
            }
            if (is(n, W, "p")) {
                paragraph((Element) n);
            } else {
                blocks((Element) n);
            }
        }
    }

    private void paragraph(Element para) {
        int level = 0;
        Element pPr = WordDocument.child(para, "pPr");
        Element pStyle = pPr == null ? null : WordDocument.child(pPr, "pStyle");
        if (pStyle != null) {
            level = doc.getHeadingLevel(pStyle.getAttributeNS(W, "val"));
        }
        if (chapterDoc == null || level == 1 && chapterHasContent) {
            newChapter();
        }
        com.adobe.dp.epub.ops.Element p = chapterDoc.createElement(level > 0 ? "h" + level : "p");
        StringBuilder text = new StringBuilder();
        StringBuilder all = new StringBuilder();
        boolean hasImage = inline(para, p, text, all);
        flush(p, text);
        if (!hasImage && all.toString().trim().length() == 0) {
            return;
        }
        chapterDoc.getBody().add(p);
        chapterHasContent = true;
        if (level > 0) {
            TOCEntry entry = toc.createTOCEntry(all.toString().trim(), p.getSelfRef());
            TOCEntry parent = toc.getRootTOCEntry();
            for (int l = level - 1; l >= 1; l--) {
                if (headings[l] != null) {
                    parent = headings[l];
                    break;
                }
            }
            parent.add(entry);
            headings[level] = entry;
            for (int l = level + 1; l < headings.length; l++) {
                headings[l] = null;
            }
        }
    }

    private static void flush(com.adobe.dp.epub.ops.Element p, StringBuilder text) {
        if (text.length() > 0) {
            p.add(text.toString());
            text.setLength(0);
        }
    }

    /** Runs of a paragraph into p; answers whether a picture was added. */
    private boolean inline(Element parent, com.adobe.dp.epub.ops.Element p, StringBuilder text,
            StringBuilder all) {
        boolean hasImage = false;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            String name = n.getLocalName();
            if (W.equals(n.getNamespaceURI())) {
                if (name.equals("t")) {
                    text.append(n.getTextContent());
                    all.append(n.getTextContent());
                } else if (name.equals("tab")) {
                    text.append('\t');
                    all.append(' ');
                } else if (name.equals("noBreakHyphen")) {
                    text.append('-');
                    all.append('-');
                } else if (name.equals("br") || name.equals("cr")) {
                    flush(p, text);
                    p.add(chapterDoc.createElement("br"));
                } else if (name.equals("drawing") || name.equals("pict") || name.equals("object")) {
                    flush(p, text);
                    hasImage |= pictures((Element) n, p);
                } else if (!name.equals("del") && !name.equals("pPr") && !name.equals("rPr")
                        && !name.equals("instrText") && !name.equals("delText")) {
                    hasImage |= inline((Element) n, p, text, all);
                }
            } else if (!is(n, MC, "Fallback")) {
                hasImage |= inline((Element) n, p, text, all);
            }
        }
        return hasImage;
    }

    private boolean pictures(Element drawing, com.adobe.dp.epub.ops.Element p) {
        boolean added = false;
        NodeList blips = drawing.getElementsByTagNameNS("*", "blip");
        for (int i = 0; i < blips.getLength(); i++) {
            added |= picture(((Element) blips.item(i)).getAttributeNS(R, "embed"), p);
        }
        NodeList data = drawing.getElementsByTagNameNS("*", "imagedata");
        for (int i = 0; i < data.getLength(); i++) {
            added |= picture(((Element) data.item(i)).getAttributeNS(R, "id"), p);
        }
        return added;
    }

    private boolean picture(String relationId, com.adobe.dp.epub.ops.Element p) {
        String target = doc.getRelationTarget(relationId);
        if (target == null || wordResources == null) {
            return false;
        }
        BitmapImageResource image = images.get(target);
        if (image == null) {
            String ext = target.substring(target.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String type = ext.equals("png") ? "image/png"
                    : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                    : ext.equals("gif") ? "image/gif"
                    : ext.equals("bmp") ? "image/bmp" : null;
            DataSource source = type == null ? null : wordResources.getDataSource(target);
            if (source == null) {
                return false;
            }
            image = epub.createBitmapImageResource("OPS/images/img" + (images.size() + 1) + "." + ext,
                    type, source);
            images.put(target, image);
        }
        ImageElement img = chapterDoc.createImageElement("img");
        img.setImageResource(image);
        p.add(img);
        return true;
    }
}
