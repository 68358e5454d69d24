// Stand-in for the EPUB writer library's CSS value type (com.adobe.dp.css), written for this
// project: a property value that prints itself as CSS text.
package com.adobe.dp.css;

public abstract class CSSValue {

    /** The value as it appears in a stylesheet. */
    public abstract String toString();
}
