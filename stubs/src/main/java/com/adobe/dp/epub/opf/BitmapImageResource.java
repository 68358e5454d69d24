// Stand-in for the EPUB writer library's image resource (com.adobe.dp.epub.opf): an image
// file of the book, its bytes copied from a data source when the book is written.
package com.adobe.dp.epub.opf;

import com.adobe.dp.epub.io.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapImageResource extends Resource {

    private final DataSource source;

    BitmapImageResource(Publication publication, String name, String mediaType, String id,
            DataSource source) {
        super(publication, name, mediaType, id);
        this.source = source;
    }

    void serialize(OutputStream out) throws IOException {
        if (source == null) {
            return;
        }
        InputStream in = source.getInputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
