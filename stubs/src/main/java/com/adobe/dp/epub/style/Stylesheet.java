// Stand-in for the EPUB writer library's stylesheet (com.adobe.dp.epub.style): an ordered
// list of rules, printed as a CSS file.
package com.adobe.dp.epub.style;

import com.adobe.dp.css.Selector;
import com.adobe.dp.css.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class Stylesheet {

    private final List<SelectorRule> rules = new ArrayList<SelectorRule>();

    /** ("h1", null) is h1, ("p", "note") is p.note, (null, "note") is .note. */
    public Selector getSimpleSelector(String element, String className) {
        return new Selector(element, className);
    }

    /** The rule for the selector; with create, a new empty one is added when there is none. */
    public SelectorRule getRuleForSelector(Selector selector, boolean create) {
        for (SelectorRule rule : rules) {
            if (rule.getSelector().equals(selector)) {
                return rule;
            }
        }
        if (!create) {
            return null;
        }
        SelectorRule rule = new SelectorRule(selector);
        rules.add(rule);
        return rule;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SelectorRule rule : rules) {
            sb.append(rule).append('\n');
        }
        return sb.toString();
    }
}
