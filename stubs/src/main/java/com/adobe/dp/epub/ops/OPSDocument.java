// Stand-in for the EPUB writer library's XHTML document (com.adobe.dp.epub.ops), written for
// this project: a body, the stylesheets linked from the head, and the factory for elements.
// Written as XHTML 1.1 in UTF-8, without a DOCTYPE so that readers need fetch no DTD.
package com.adobe.dp.epub.ops;

import com.adobe.dp.epub.opf.OPSResource;
import com.adobe.dp.epub.opf.Resource;
import com.adobe.dp.epub.opf.StyleResource;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OPSDocument {

    private final OPSResource resource;
    private final Element body;
    private final List<StyleResource> styles = new ArrayList<StyleResource>();

    public OPSDocument(OPSResource resource) {
        this.resource = resource;
        this.body = new Element(this, "body");
    }

    public Element getBody() {
        return body;
    }

    public Element createElement(String tag) {
        return new Element(this, tag);
    }

    public HyperlinkElement createHyperlinkElement(String tag) {
        return new HyperlinkElement(this, tag);
    }

    public ImageElement createImageElement(String tag) {
        return new ImageElement(this, tag);
    }

    /** Links the stylesheet from this document's head, once however often it is added. */
    public void addStyleResource(StyleResource style) {
        if (style != null && !styles.contains(style)) {
            styles.add(style);
        }
    }

    public XRef getRootXRef() {
        return new XRef(this, null);
    }

    public OPSResource getResource() {
        return resource;
    }

    String nextId() {
        return resource.getPublication().nextId();
    }

    /** Records this document as the home of every element attached under its body. */
    public void placeElements() {
        body.place(this);
    }

    public void serialize(OutputStream out, String title) throws IOException {
        String name = resource.getName();
        Writer w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n<title>");
        w.write(Resource.escape(title));
        w.write("</title>\n");
        for (StyleResource style : styles) {
            w.write("<link rel=\"stylesheet\" type=\"text/css\" href=\""
                    + Resource.escape(Resource.relativeHref(name, style.getName())) + "\"/>\n");
        }
        w.write("</head>\n");
        body.write(w, name);
        w.write("</html>\n");
        w.flush();
    }
}
