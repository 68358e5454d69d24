// Stand-in for the EPUB writer library's data source (com.adobe.dp.epub.io), written for this
// project: where a resource's bytes (an image) come from when the book is written.
package com.adobe.dp.epub.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class DataSource {

    /** A fresh stream over the bytes; the caller closes it. */
    public abstract InputStream getInputStream() throws IOException;
}
