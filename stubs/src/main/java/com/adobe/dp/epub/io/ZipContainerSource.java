// Stand-in for the EPUB writer library's zip container source (com.adobe.dp.epub.io), written
// for this project: the entries of a zip file (a .docx) as data sources. The zip is opened
// anew for each read, so nothing stays open.
package com.adobe.dp.epub.io;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipContainerSource {

    private final File file;

    public ZipContainerSource(File file) throws IOException {
        this.file = file;
        new ZipFile(file).close();
    }

    /** The entry's bytes, or null when the zip holds no such entry. */
    public DataSource getDataSource(final String name) {
        try {
            ZipFile zip = new ZipFile(file);
            try {
                if (zip.getEntry(name) == null) {
                    return null;
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
        return new DataSource() {
            public InputStream getInputStream() throws IOException {
                final ZipFile zip = new ZipFile(file);
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    zip.close();
                    throw new IOException("no entry " + name);
                }
                return new FilterInputStream(zip.getInputStream(entry)) {
                    public void close() throws IOException {
                        super.close();
                        zip.close();
                    }
                };
            }
        };
    }
}
