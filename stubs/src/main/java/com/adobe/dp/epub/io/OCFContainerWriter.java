// Stand-in for the EPUB writer library's OCF container writer (com.adobe.dp.epub.io), written
// for this project: an EPUB zip over a stream, starting with the stored "mimetype" entry.
// close() finishes the zip and may be called more than once; the raw stream stays open for
// its owner to close.
package com.adobe.dp.epub.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OCFContainerWriter {

    private static final byte[] MIMETYPE = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);

    private final ZipOutputStream zip;
    private boolean closed;

    public OCFContainerWriter(OutputStream out) throws IOException {
        zip = new ZipOutputStream(out);
        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(MIMETYPE.length);
        entry.setCompressedSize(MIMETYPE.length);
        CRC32 crc = new CRC32();
        crc.update(MIMETYPE);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(MIMETYPE);
        zip.closeEntry();
    }

    /** A deflated entry; closing the returned stream ends the entry. */
    public OutputStream getOutputStream(String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        return new FilterOutputStream(zip) {
            public void write(byte[] b, int off, int len) throws IOException {
                zip.write(b, off, len);
            }

            public void close() throws IOException {
                zip.closeEntry();
            }
        };
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        zip.finish();
        zip.flush();
    }
}
