// Stand-in for the EPUB writer library's CSS keyword value (com.adobe.dp.css): a bare name
// such as gray or solid.
package com.adobe.dp.css;

public class CSSName extends CSSValue {

    private final String name;

    public CSSName(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
