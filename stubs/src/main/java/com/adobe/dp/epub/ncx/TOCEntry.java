// Stand-in for the EPUB writer library's table-of-contents entry (com.adobe.dp.epub.ncx),
// written for this project: a title, where it leads, and its child entries in order.
package com.adobe.dp.epub.ncx;

import com.adobe.dp.epub.ops.XRef;

import java.util.ArrayList;
import java.util.List;

public class TOCEntry {

    private final String title;
    private final XRef xref;
    private final List<TOCEntry> children = new ArrayList<TOCEntry>();

    public TOCEntry(String title, XRef xref) {
        this.title = title;
        this.xref = xref;
    }

    public void add(TOCEntry entry) {
        children.add(entry);
    }

    public String getTitle() {
        return title;
    }

    public XRef getXRef() {
        return xref;
    }

    public List<TOCEntry> getChildren() {
        return children;
    }
}
