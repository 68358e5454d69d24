// Stand-in for the EPUB writer library's cross reference (com.adobe.dp.epub.ops), written for
// this project: points at a document or at one element; the href is worked out when the book is
// written, from the document the element ended up in.
package com.adobe.dp.epub.ops;

import com.adobe.dp.epub.opf.Resource;

public class XRef {

    private final OPSDocument document;
    private final Element target;

    XRef(OPSDocument document, Element target) {
        this.document = document;
        this.target = target;
    }

    /** The href as written in the resource named fromName (a zip path). */
    public String getHRef(String fromName) {
        OPSDocument doc = target == null ? document : target.getHome();
        String file = Resource.relativeHref(fromName, doc.getResource().getName());
        if (target == null || target == doc.getBody()) {
            return file;
        }
        return file + "#" + target.getId();
    }
}
