// Stand-in for the EPUB writer library's CSS rule (com.adobe.dp.css): a selector with its
// properties, kept in the order they are set.
package com.adobe.dp.css;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectorRule {

    private final Selector selector;
    private final Map<String, CSSValue> properties = new LinkedHashMap<String, CSSValue>();

    public SelectorRule(Selector selector) {
        this.selector = selector;
    }

    public Selector getSelector() {
        return selector;
    }

    public void set(String property, CSSValue value) {
        if (value == null) {
            properties.remove(property);
        } else {
            properties.put(property, value);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(selector.toString()).append(" {");
        for (Map.Entry<String, CSSValue> e : properties.entrySet()) {
            sb.append(' ').append(e.getKey()).append(": ").append(e.getValue()).append(';');
        }
        return sb.append(" }").toString();
    }
}
