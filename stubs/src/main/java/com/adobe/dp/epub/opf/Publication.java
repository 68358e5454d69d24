// Stand-in for the EPUB writer library's publication (com.adobe.dp.epub.opf), written for
// this project: collects Dublin Core metadata, resources, spine and table of contents, and
// writes them as an EPUB 2 container: META-INF/container.xml, OPS/content.opf, OPS/toc.ncx and
// every resource under the zip path its creator gave.
package com.adobe.dp.epub.opf;

import com.adobe.dp.epub.io.DataSource;
import com.adobe.dp.epub.io.OCFContainerWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Publication {

    private static final String OPF = "OPS/content.opf";

    private final List<String[]> metadata = new ArrayList<String[]>();
    private final List<Resource> resources = new ArrayList<Resource>();
    private final List<OPSResource> spine = new ArrayList<OPSResource>();
    private final NCXResource toc = new NCXResource(this, "OPS/toc.ncx");
    private int lastId;

    /** Adds dc:name with the value; a null value is left out. */
    public void addDCMetadata(String name, String value) {
        if (name != null && value != null) {
            metadata.add(new String[] {name, value});
        }
    }

    /** The first value given for dc:name, or null. */
    public String getDCMetadata(String name) {
        for (String[] m : metadata) {
            if (m[0].equals(name)) {
                return m[1];
            }
        }
        return null;
    }

    public OPSResource createOPSResource(String name) {
        OPSResource r = new OPSResource(this, name, "item" + (resources.size() + 1));
        resources.add(r);
        return r;
    }

    public StyleResource createStyleResource(String name) {
        StyleResource r = new StyleResource(this, name, "item" + (resources.size() + 1));
        resources.add(r);
        return r;
    }

    public BitmapImageResource createBitmapImageResource(String name, String mediaType,
            DataSource source) {
        String type = mediaType == null ? "" : mediaType.toLowerCase(Locale.ROOT);
        if (type.equals("image/jpg")) {
            type = "image/jpeg";
        }
        BitmapImageResource r = new BitmapImageResource(this, name, type,
                "item" + (resources.size() + 1), source);
        resources.add(r);
        return r;
    }

    public void addToSpine(OPSResource resource) {
        spine.add(resource);
    }

    public NCXResource getTOC() {
        return toc;
    }

    List<OPSResource> getSpine() {
        return spine;
    }

    String getIdentifier() {
        return getDCMetadata("identifier");
    }

    /** A new id, unique within the book, for an element that is linked to. */
    public String nextId() {
        return "id" + (++lastId);
    }

    public void serialize(OCFContainerWriter container) throws IOException {
        if (getIdentifier() == null) {
            addDCMetadata("identifier", "urn:uuid:" + UUID.randomUUID());
        }
        for (Resource r : resources) {
            if (r instanceof OPSResource) {
                ((OPSResource) r).getDocument().placeElements();
            }
        }

        OutputStream out = container.getOutputStream("META-INF/container.xml");
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                + "<rootfiles>\n<rootfile full-path=\"" + OPF
                + "\" media-type=\"application/oebps-package+xml\"/>\n</rootfiles>\n</container>\n");
        w.flush();
        out.close();

        out = container.getOutputStream(OPF);
        writeOPF(out);
        out.close();

        out = container.getOutputStream(toc.getName());
        toc.serialize(out);
        out.close();

        for (Resource r : resources) {
            out = container.getOutputStream(r.getName());
            r.serialize(out);
            out.close();
        }
    }

    private void writeOPF(OutputStream out) throws IOException {
        Writer w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n");
        w.write("<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n");
        boolean idWritten = false;
        for (String[] m : metadata) {
            String attr = "";
            if (m[0].equals("identifier") && !idWritten) {
                attr = " id=\"bookid\"";
                idWritten = true;
            }
            w.write("<dc:" + m[0] + attr + ">" + Resource.escape(m[1]) + "</dc:" + m[0] + ">\n");
        }
        w.write("</metadata>\n<manifest>\n");
        w.write(item(toc));
        for (Resource r : resources) {
            w.write(item(r));
        }
        w.write("</manifest>\n<spine toc=\"" + toc.id + "\">\n");
        for (OPSResource r : spine) {
            w.write("<itemref idref=\"" + r.id + "\"/>\n");
        }
        w.write("</spine>\n</package>\n");
        w.flush();
    }

    private static String item(Resource r) {
        return "<item id=\"" + r.id + "\" href=\"" + Resource.escape(Resource.relativeHref(OPF, r.name))
                + "\" media-type=\"" + Resource.escape(r.mediaType) + "\"/>\n";
    }
}
