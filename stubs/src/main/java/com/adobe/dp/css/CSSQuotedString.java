// Stand-in for the EPUB writer library's CSS string value (com.adobe.dp.css): printed in
// double quotes, e.g. a font family name.
package com.adobe.dp.css;

public class CSSQuotedString extends CSSValue {

    private final String text;

    public CSSQuotedString(String text) {
        this.text = text;
    }

    public String toString() {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
