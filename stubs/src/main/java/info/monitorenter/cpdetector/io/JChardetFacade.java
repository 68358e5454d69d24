// Stand-in for cpdetector's facade to Mozilla's charset detector
// (info.monitorenter.cpdetector.io), written for this project: hands the bytes to
// juniversalchardet (Mozilla's universal detector) and answers its guess when Java knows it.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.nio.charset.Charset;

public class JChardetFacade implements ICodepageDetector {

    private static final JChardetFacade INSTANCE = new JChardetFacade();

    private JChardetFacade() {
    }

    public static JChardetFacade getInstance() {
        return INSTANCE;
    }

    public Charset detectCodepage(byte[] data, int length) {
        UniversalDetector detector = new UniversalDetector();
        detector.handleData(data, 0, length);
        detector.dataEnd();
        String name = detector.getDetectedCharset();
        try {
            if (name != null && Charset.isSupported(name)) {
                return Charset.forName(name);
            }
        } catch (IllegalArgumentException e) {
            // an illegal name: no answer
        }
        // This stub gives null, where cpdetector's facade answers UnknownCharset.
        return null;
    }
}
