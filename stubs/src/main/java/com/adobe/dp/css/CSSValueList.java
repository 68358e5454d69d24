// Stand-in for the EPUB writer library's CSS value list (com.adobe.dp.css): values joined by
// a separator, e.g. "2px solid gray".
package com.adobe.dp.css;

public class CSSValueList extends CSSValue {

    private final char separator;
    private final CSSValue[] values;

    public CSSValueList(char separator, CSSValue[] values) {
        this.separator = separator;
        this.values = values;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
                if (separator != ' ') {
                    sb.append(' ');
                }
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
