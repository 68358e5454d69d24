// Stand-in for the EPUB writer library's link element (com.adobe.dp.epub.ops): an element
// with an href, either an outside address or a reference into the book.
package com.adobe.dp.epub.ops;

import java.io.IOException;
import java.io.Writer;

public class HyperlinkElement extends Element {

    private String externalHRef;
    private XRef xref;

    HyperlinkElement(OPSDocument owner, String tag) {
        super(owner, tag);
    }

    public void setExternalHRef(String href) {
        this.externalHRef = href;
        this.xref = null;
    }

    public void setXRef(XRef xref) {
        this.xref = xref;
        this.externalHRef = null;
    }

    void writeAttributes(Writer w, String docName) throws IOException {
        writeAttribute(w, "href", xref != null ? xref.getHRef(docName) : externalHRef);
    }
}
