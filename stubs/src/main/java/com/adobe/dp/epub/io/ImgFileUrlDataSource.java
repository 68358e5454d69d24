// Stand-in for the EPUB writer's image data source over an already opened stream
// (com.adobe.dp.epub.io; app assets and MMS parts). The bytes are read and the stream closed
// at once, so a read error leaves an empty image rather than failing the whole book.
package com.adobe.dp.epub.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImgFileUrlDataSource extends DataSource {

    private byte[] data = new byte[0];

    public ImgFileUrlDataSource(InputStream in) {
        if (in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        data = out.toByteArray();
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }
}
