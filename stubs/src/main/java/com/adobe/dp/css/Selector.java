// Stand-in for the EPUB writer library's CSS selector (com.adobe.dp.css): an element name
// and/or class, e.g. h1 or p.note.
package com.adobe.dp.css;

public class Selector {

    private final String text;

    public Selector(String element, String className) {
        String e = element == null ? "" : element;
        this.text = className == null ? e : e + "." + className;
    }

    public boolean equals(Object o) {
        return o instanceof Selector && ((Selector) o).text.equals(text);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
