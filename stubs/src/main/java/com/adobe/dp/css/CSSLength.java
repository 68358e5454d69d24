// Stand-in for the EPUB writer library's CSS length value (com.adobe.dp.css): a number with
// its unit, e.g. 2px or 1.5em.
package com.adobe.dp.css;

public class CSSLength extends CSSValue {

    private final double value;
    private final String unit;

    public CSSLength(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String toString() {
        String number = value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
        return number + (unit == null ? "" : unit);
    }
}
