// Stand-in for the EPUB writer library's NCX resource (com.adobe.dp.epub.opf), written for
// this project: the book's table of contents, written as an NCX navMap. A book with no entries
// gets one navPoint for its first page, since an empty navMap is invalid.
package com.adobe.dp.epub.opf;

import com.adobe.dp.epub.ncx.TOCEntry;
import com.adobe.dp.epub.ops.XRef;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class NCXResource extends Resource {

    private final TOCEntry root = new TOCEntry(null, null);
    private int playOrder;

    NCXResource(Publication publication, String name) {
        super(publication, name, "application/x-dtbncx+xml", "ncx");
    }

    public TOCEntry getRootTOCEntry() {
        return root;
    }

    public TOCEntry createTOCEntry(String title, XRef xref) {
        return new TOCEntry(title, xref);
    }

    private static int depth(TOCEntry entry) {
        int max = 0;
        for (TOCEntry child : entry.getChildren()) {
            max = Math.max(max, depth(child));
        }
        return max + 1;
    }

    void serialize(OutputStream out) throws IOException {
        String title = publication.getDCMetadata("title");
        TOCEntry top = root;
        List<OPSResource> spine = publication.getSpine();
        if (root.getChildren().isEmpty() && !spine.isEmpty()) {
            OPSResource first = spine.get(0);
            top = new TOCEntry(null, null);
            top.add(new TOCEntry(title != null ? title
                    : first.getName().substring(first.getName().lastIndexOf('/') + 1),
                    first.getDocument().getRootXRef()));
        }
        Writer w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<head>\n");
        w.write("<meta name=\"dtb:uid\" content=\"" + escape(publication.getIdentifier()) + "\"/>\n");
        w.write("<meta name=\"dtb:depth\" content=\"" + Math.max(1, depth(top) - 1) + "\"/>\n");
        w.write("<meta name=\"dtb:totalPageCount\" content=\"0\"/>\n");
        w.write("<meta name=\"dtb:maxPageNumber\" content=\"0\"/>\n</head>\n");
        w.write("<docTitle><text>" + escape(title == null ? "" : title) + "</text></docTitle>\n");
        w.write("<navMap>\n");
        playOrder = 0;
        for (TOCEntry entry : top.getChildren()) {
            writeNavPoint(w, entry);
        }
        w.write("</navMap>\n</ncx>\n");
        w.flush();
    }

    private void writeNavPoint(Writer w, TOCEntry entry) throws IOException {
        playOrder++;
        w.write("<navPoint id=\"np" + playOrder + "\" playOrder=\"" + playOrder + "\">\n");
        w.write("<navLabel><text>" + escape(entry.getTitle() == null ? "" : entry.getTitle())
                + "</text></navLabel>\n");
        if (entry.getXRef() != null) {
            w.write("<content src=\"" + escape(entry.getXRef().getHRef(name)) + "\"/>\n");
        }
        for (TOCEntry child : entry.getChildren()) {
            writeNavPoint(w, child);
        }
        w.write("</navPoint>\n");
    }
}
