// Stand-in for the EPUB writer library's image element (com.adobe.dp.epub.ops): an img whose
// src points at an image resource of the book.
package com.adobe.dp.epub.ops;

import com.adobe.dp.epub.opf.BitmapImageResource;
import com.adobe.dp.epub.opf.Resource;

import java.io.IOException;
import java.io.Writer;

public class ImageElement extends Element {

    private BitmapImageResource image;

    ImageElement(OPSDocument owner, String tag) {
        super(owner, tag);
    }

    public void setImageResource(BitmapImageResource image) {
        this.image = image;
    }

    void writeAttributes(Writer w, String docName) throws IOException {
        if (image != null) {
            writeAttribute(w, "src", Resource.relativeHref(docName, image.getName()));
        }
        writeAttribute(w, "alt", "");
    }
}
