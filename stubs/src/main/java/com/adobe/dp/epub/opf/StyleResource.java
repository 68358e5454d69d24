// Stand-in for the EPUB writer library's stylesheet resource (com.adobe.dp.epub.opf): a
// text/css file of the book.
package com.adobe.dp.epub.opf;

import com.adobe.dp.epub.style.Stylesheet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StyleResource extends Resource {

    private final Stylesheet stylesheet = new Stylesheet();

    StyleResource(Publication publication, String name, String id) {
        super(publication, name, "text/css", id);
    }

    public Stylesheet getStylesheet() {
        return stylesheet;
    }

    void serialize(OutputStream out) throws IOException {
        out.write(stylesheet.toString().getBytes(StandardCharsets.UTF_8));
    }
}
