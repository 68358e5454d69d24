// Stand-in for the EPUB writer library's XHTML resource (com.adobe.dp.epub.opf): one
// application/xhtml+xml file of the book with its document.
package com.adobe.dp.epub.opf;

import com.adobe.dp.epub.ops.OPSDocument;

import java.io.IOException;
import java.io.OutputStream;

public class OPSResource extends Resource {

    private final OPSDocument document = new OPSDocument(this);

    OPSResource(Publication publication, String name, String id) {
        super(publication, name, "application/xhtml+xml", id);
    }

    public OPSDocument getDocument() {
        return document;
    }

    void serialize(OutputStream out) throws IOException {
        String title = publication.getDCMetadata("title");
        if (title == null) {
            title = name.substring(name.lastIndexOf('/') + 1);
        }
        document.serialize(out, title);
    }
}
