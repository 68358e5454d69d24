// Stand-in for cpdetector's ASCII detector (info.monitorenter.cpdetector.io), written for this
// project: US-ASCII when no byte has the high bit set.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ASCIIDetector implements ICodepageDetector {

    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    private ASCIIDetector() {
    }

    public static ASCIIDetector getInstance() {
        return INSTANCE;
    }

    public Charset detectCodepage(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            if (data[i] < 0) {
                // This stub gives null for a byte above 127, where cpdetector's ASCIIDetector
                // answers UnknownCharset.
                return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
