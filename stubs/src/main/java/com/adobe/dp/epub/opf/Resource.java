// Stand-in for the EPUB writer library's resource base (com.adobe.dp.epub.opf), written for
// this project: one file of the book, named by its zip path, listed in the OPF manifest. Also
// holds the XML escaping and relative-href helpers the writer shares.
package com.adobe.dp.epub.opf;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Resource {

    final Publication publication;
    final String name;
    final String mediaType;
    final String id;

    Resource(Publication publication, String name, String mediaType, String id) {
        this.publication = publication;
        this.name = name;
        this.mediaType = mediaType;
        this.id = id;
    }

    /** The zip path, e.g. OPS/1.html. */
    public String getName() {
        return name;
    }

    public Publication getPublication() {
        return publication;
    }

    abstract void serialize(OutputStream out) throws IOException;

    /** The path of zip entry to as seen from zip entry from. */
    public static String relativeHref(String from, String to) {
        String[] f = from.split("/");
        String[] t = to.split("/");
        int common = 0;
        while (common < f.length - 1 && common < t.length - 1 && f[common].equals(t[common])) {
            common++;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = common; i < f.length - 1; i++) {
            sb.append("../");
        }
        for (int i = common; i < t.length; i++) {
            if (i > common) {
                sb.append('/');
            }
            sb.append(t[i]);
        }
        return sb.toString();
    }

    /** Text or attribute value escaped for XML, with characters XML 1.0 forbids left out. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    if (Character.isHighSurrogate(c) && i + 1 < s.length()
                            && Character.isLowSurrogate(s.charAt(i + 1))) {
                        sb.append(c).append(s.charAt(++i));
                    } else if ((c >= 0x20 && !Character.isSurrogate(c) && c != 0xFFFE && c != 0xFFFF)
                            || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
