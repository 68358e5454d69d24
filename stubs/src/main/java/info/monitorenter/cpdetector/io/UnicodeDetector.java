// Stand-in for cpdetector's Unicode detector (info.monitorenter.cpdetector.io), written for
// this project: tells UTF-8, UTF-16 and UTF-32 by their byte order mark.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    private UnicodeDetector() {
    }

    public static UnicodeDetector getInstance() {
        return INSTANCE;
    }

    private static boolean starts(byte[] data, int length, int... bom) {
        if (length < bom.length) {
            return false;
        }
        for (int i = 0; i < bom.length; i++) {
            if ((data[i] & 0xFF) != bom[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes a byte array and gives null when no byte order mark matches, whereas cpdetector's
     * detector reads an InputStream and answers UnknownCharset instead.
     */
    public Charset detectCodepage(byte[] data, int length) {
        String name = null;
        if (starts(data, length, 0xEF, 0xBB, 0xBF)) {
            name = "UTF-8";
        } else if (starts(data, length, 0x00, 0x00, 0xFE, 0xFF)) {
            name = "UTF-32BE";
        } else if (starts(data, length, 0xFF, 0xFE, 0x00, 0x00)) {
            name = "UTF-32LE";
        } else if (starts(data, length, 0xFE, 0xFF)) {
            name = "UTF-16BE";
        } else if (starts(data, length, 0xFF, 0xFE)) {
            name = "UTF-16LE";
        }
        return name != null && Charset.isSupported(name) ? Charset.forName(name) : null;
    }
}
