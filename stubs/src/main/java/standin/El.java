// Part of the portal server stand-in (see PortalServer): one element of a SOAP reply, written as
// plain literal XML with no xsi:type, empty values as <x/>, as the app's client expects.
package standin;

import java.util.ArrayList;
import java.util.List;

final class El {
    final String name;
    final String text;
    final List<El> children = new ArrayList<El>();

    private El(String name, String text) {
        this.name = name;
        this.text = text;
    }

    static El node(String name) {
        return new El(name, null);
    }

    static El text(String name, Object value) {
        return new El(name, value == null ? "" : value.toString());
    }

    El add(El child) {
        children.add(child);
        return this;
    }

    El add(String name, Object value) {
        return add(text(name, value));
    }

    void write(StringBuilder b) {
        b.append('<').append(name);
        if (children.isEmpty() && (text == null || text.isEmpty())) {
            b.append("/>");
            return;
        }
        b.append('>');
        if (children.isEmpty()) {
            b.append(escape(text));
        } else {
            for (El c : children) {
                c.write(b);
            }
        }
        b.append("</").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
