// Stand-in for cpdetector's detector interface (info.monitorenter.cpdetector.io), written for
// this project: one way of telling a text's charset from its first bytes.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/**
 * cpdetector's own interface reads from a URL or an InputStream and answers UnknownCharset, not
 * null, when it cannot tell.
 */
public interface ICodepageDetector {

    /** The charset of the first length bytes of data, or null when this detector cannot tell. */
    Charset detectCodepage(byte[] data, int length);
}
