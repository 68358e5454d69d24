// Stand-in for cpdetector's detector proxy (info.monitorenter.cpdetector.io), written for this
// project: asks its detectors in the order they were added about the first 64 KB of a text.
// When none can tell, strict UTF-8 or else GB18030 (the app's texts are Chinese); it never
// answers null, and a text that cannot be read gets UTF-8 so that the caller carries on.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy {

    private static final int PREFIX = 64 * 1024;
    private static CodepageDetectorProxy instance;

    private final List<ICodepageDetector> detectors = new ArrayList<ICodepageDetector>();

    private CodepageDetectorProxy() {
    }

    public static synchronized CodepageDetectorProxy getInstance() {
        if (instance == null) {
            instance = new CodepageDetectorProxy();
        }
        return instance;
    }

    /** Adds a detector after those already there; one already added is not added again. */
    public synchronized boolean add(ICodepageDetector detector) {
        if (detector == null || detectors.contains(detector)) {
            return false;
        }
        return detectors.add(detector);
    }

    public Charset detectCodepage(URL url) throws IOException {
        byte[] data = new byte[PREFIX];
        int length = 0;
        try {
            InputStream in = url.openStream();
            try {
                int n;
                while (length < PREFIX && (n = in.read(data, length, PREFIX - length)) > 0) {
                    length += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return StandardCharsets.UTF_8;
        }
        List<ICodepageDetector> list;
        synchronized (this) {
            list = new ArrayList<ICodepageDetector>(detectors);
        }
        for (ICodepageDetector detector : list) {
            Charset charset = detector.detectCodepage(data, length);
            if (charset != null) {
                return charset;
            }
        }
        // When no detector can tell, cpdetector's proxy answers UnknownCharset; the UTF-8 or
        // GB18030 guess here is this stub's own.
        return isUtf8(data, length) ? StandardCharsets.UTF_8 : Charset.forName("GB18030");
    }

    private static boolean isUtf8(byte[] data, int length) {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // Not the end of input: a character cut off by the prefix limit is no error.
        return !decoder.decode(ByteBuffer.wrap(data, 0, length), CharBuffer.allocate(length), false)
                .isError();
    }
}
