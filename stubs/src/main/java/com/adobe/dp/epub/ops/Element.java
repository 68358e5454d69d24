// Stand-in for the EPUB writer library's XHTML element (com.adobe.dp.epub.ops), written for
// this project: a tag with a class and children (text or elements). An element may be added to
// a document other than the one that created it; it is written where it is attached.
package com.adobe.dp.epub.ops;

import com.adobe.dp.epub.opf.Resource;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Element {

    final OPSDocument owner;
    private final String tag;
    private String className;
    private String id;
    private List<Object> children;
    private OPSDocument home;

    Element(OPSDocument owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    /** Appends a text (String) or a child Element; null is ignored. */
    public void add(Object child) {
        if (child == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<Object>(2);
        }
        children.add(child);
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** A reference to this element; on a body, to its document. */
    public XRef getSelfRef() {
        if (id == null && this != owner.getBody()) {
            id = owner.nextId();
        }
        return new XRef(owner, this);
    }

    String getId() {
        return id;
    }

    OPSDocument getHome() {
        return home != null ? home : owner;
    }

    void place(OPSDocument doc) {
        home = doc;
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Element) {
                    ((Element) child).place(doc);
                }
            }
        }
    }

    /** Writes the attributes a subclass adds; docName is the zip path being written. */
    void writeAttributes(Writer w, String docName) throws IOException {
    }

    static void writeAttribute(Writer w, String name, String value) throws IOException {
        if (value != null) {
            w.write(" " + name + "=\"" + Resource.escape(value) + "\"");
        }
    }

    void write(Writer w, String docName) throws IOException {
        w.write('<');
        w.write(tag);
        writeAttribute(w, "id", id);
        writeAttribute(w, "class", className);
        writeAttributes(w, docName);
        boolean empty = children == null || children.isEmpty();
        if (empty && (tag.equals("img") || tag.equals("br") || tag.equals("hr"))) {
            w.write("/>");
            return;
        }
        w.write('>');
        if (!empty) {
            for (Object child : children) {
                if (child instanceof Element) {
                    ((Element) child).write(w, docName);
                } else {
                    w.write(Resource.escape(child.toString()));
                }
            }
        }
        w.write("</" + tag + ">");
        if (tag.equals("p") || tag.equals("div") || tag.equals("body")
                || tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
            w.write('\n');
        }
    }
}
