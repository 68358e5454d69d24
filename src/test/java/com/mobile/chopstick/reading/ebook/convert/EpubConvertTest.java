/*
 * Converts sample files with TxtToEpub and DocxToEpub into a temporary folder, then reads the
 * resulting archives back the way a reader would. unzip loads every entry into a map from name to
 * bytes. spine resolves the OPF's itemref order through the manifest ids. texts pulls element
 * text, or src attributes, from any XML entry. The text test runs the same lines through GBK and
 * UTF-8 and also inspects the raw bytes of the first ZIP entry. The docx test builds a minimal
 * Word package by hand, and the last test feeds in a file that is not a ZIP and expects no book.
 */
package com.mobile.chopstick.reading.ebook.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The shelf's conversions of .txt and .docx files into EPUB books, read back as a reader would. */
@RunWith(RobolectricTestRunner.class)
public class EpubConvertTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so output paths never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Map<String, byte[]> unzip(File epub) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        // readAllBytes stops at the end of the current entry, because ZipInputStream ends each
        // entry's stream at its boundary; with duplicate names the last entry wins.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(epub.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /** Text of each element with that tag name (any namespace), in document order. */
    private static List<String> texts(byte[] xml, String tag) throws Exception {
        // Namespace awareness lets "*" match tags by local name, so dc:title and an unprefixed
        // XHTML p are both found.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        NodeList list = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagNameNS("*", tag);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            // An element that has a src attribute yields that attribute instead of its text, so
            // img gives its path; an element without one gives its whole text content.
            out.add(e.hasAttribute("src") ? e.getAttribute("src") : e.getTextContent());
        }
        return out;
    }

    /** An EPUB's spine as the hrefs of its OPF's manifest items. */
    private static List<String> spine(Map<String, byte[]> epub) throws Exception {
        // The OPF path is fixed here, and the text test separately checks that container.xml
        // points to it.
        byte[] opf = epub.get("OPS/content.opf");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(opf));
        Map<String, String> hrefs = new HashMap<String, String>();
        NodeList items = doc.getElementsByTagNameNS("*", "item");
        // Itemrefs carry only ids, so manifest ids are mapped to hrefs first; an idref with no
        // matching item adds null to the result.
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
        }
        List<String> out = new ArrayList<String>();
        NodeList refs = doc.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < refs.getLength(); i++) {
            out.add(hrefs.get(((Element) refs.item(i)).getAttribute("idref")));
        }
        return out;
    }

    @Test
    public void gbkAndUtf8TextFilesBecomeBooksWithOneParagraphALine() throws Exception {
        // The first line holds a full-width space, the second is blank, the third starts with two
        // spaces, and the last has quotes, < and &, which must come out escaped for the chapter to
        // parse.
        String[] lines = {
            "第一章　春天来了",
            "",
            "  燕子从南方飞回来了，柳树发出了嫩绿的新芽，田野里的小草也探出了头，到处都是一片生机勃勃的景象。",
            "孩子们在草地上放风筝，老人们坐在树下聊天，说今年的雨水比往年多，庄稼一定会有好收成。",
            "他说：\"a < b & c\"。",
        };
        for (String encoding : new String[] {"GBK", "UTF-8"}) {
            File txt = tmp.newFile(encoding + ".txt");
            // The lines are joined with CRLF, so each paragraph must come back without a stray
            // carriage return.
            Files.write(txt.toPath(), String.join("\r\n", lines).getBytes(Charset.forName(encoding)));
            // The encoding/books folders do not exist yet, so the converter must create the parent
            // folders itself.
            File out = new File(tmp.getRoot(), encoding + "/books/novel.epub");

            TxtToEpub.makeTxtToEpub(txt.getPath(), out.getPath());

            byte[] zip = Files.readAllBytes(out.toPath());
            // mimetype first, stored, no extra field
            assertEquals("mimetypeapplication/epub+zip", new String(zip, 30, 28, StandardCharsets.US_ASCII));
            Map<String, byte[]> epub = unzip(out);
            assertTrue(new String(epub.get("META-INF/container.xml"), StandardCharsets.UTF_8)
                    .contains("full-path=\"OPS/content.opf\""));
            // The whole text lands in one chapter, chapter1.html.
            assertEquals(Arrays.asList("chapter1.html"), spine(epub));
            // Five lines yield four paragraphs: the blank line is dropped, and the leading spaces
            // of the third line are kept.
            assertEquals(encoding, Arrays.asList(lines[0], lines[2], lines[3], lines[4]),
                    texts(epub.get("OPS/chapter1.html"), "p"));
            // The single chapter gets exactly one navPoint.
            assertEquals(1, texts(epub.get("OPS/toc.ncx"), "navPoint").size());
        }
    }

    /**
     * Writes one complete entry with the stream's default compression; the caller closes the
     * archive.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Adds the XML declaration so each part starts the way a Word file's parts do.
     */
    private static void put(ZipOutputStream zip, String name, String xml) throws Exception {
        put(zip, name, ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + xml)
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void docxBecomesOneChapterPerHeadingWithItsPictures() throws Exception {
        String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
        // These bytes are never decoded; they only have to reappear unchanged in the book.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        File docx = tmp.newFile("poems.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            // The body holds a Heading1 paragraph, a paragraph split into two runs, a drawing that
            // refers to rId5, an empty paragraph, a second heading, and a table cell paragraph, in
            // that order.
            put(zip, "word/document.xml", "<w:document " + w
                    + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
                    + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><w:body>"
                    + "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>第一章</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t xml:space=\"preserve\">春眠不觉晓，</w:t></w:r><w:r><w:t>处处闻啼鸟。</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:drawing><a:graphic><a:graphicData><a:blip r:embed=\"rId5\"/>"
                    + "</a:graphicData></a:graphic></w:drawing></w:r></w:p>"
                    + "<w:p/>"
                    + "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>第二章</w:t></w:r></w:p>"
                    + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>夜来风雨声</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                    + "<w:sectPr/></w:body></w:document>");
            // Declares the Heading1 style id that both heading paragraphs refer to, together with
            // its name.
            put(zip, "word/styles.xml", "<w:styles " + w + "><w:style w:type=\"paragraph\""
                    + " w:styleId=\"Heading1\"><w:name w:val=\"heading 1\"/></w:style></w:styles>");
            // Relationship rId5 links the blip's r:embed to media/image1.png, a target resolved
            // from the word folder.
            put(zip, "word/_rels/document.xml.rels", "<Relationships"
                    + " xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId5\" Target=\"media/image1.png\" Type=\"http://schemas."
                    + "openxmlformats.org/officeDocument/2006/relationships/image\"/></Relationships>");
            put(zip, "word/media/image1.png", png);
            // The core properties supply the dc:title and dc:creator that must reappear in the
            // OPF.
            put(zip, "docProps/core.xml", "<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats"
                    + ".org/package/2006/metadata/core-properties\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>唐诗</dc:title><dc:creator>孟浩然</dc:creator></cp:coreProperties>");
        }
        File out = new File(tmp.getRoot(), "poems.epub");

        DocxToEpub.makeDocxToEpub(docx.getPath(), out.getPath());

        Map<String, byte[]> epub = unzip(out);
        assertEquals(Arrays.asList("唐诗"), texts(epub.get("OPS/content.opf"), "title"));
        assertEquals(Arrays.asList("孟浩然"), texts(epub.get("OPS/content.opf"), "creator"));
        // Two Heading1 paragraphs split the body into two chapters, in document order.
        assertEquals(Arrays.asList("chapter1.html", "chapter2.html"), spine(epub));
        byte[] one = epub.get("OPS/chapter1.html");
        assertEquals(Arrays.asList("第一章"), texts(one, "h1"));
        // Chapter one must hold exactly two p elements: the two runs joined into one string, and
        // one empty paragraph.
        assertEquals(Arrays.asList("春眠不觉晓，处处闻啼鸟。", ""), texts(one, "p"));
        String src = texts(one, "img").get(0);
        // The img src is relative to OPS/, and the entry it names must hold the picture's bytes
        // unchanged.
        assertArrayEquals(png, epub.get("OPS/" + src));
        assertEquals(Arrays.asList("第二章"), texts(epub.get("OPS/chapter2.html"), "h1"));
        // The text inside the table cell still becomes a paragraph of chapter two.
        assertEquals(Arrays.asList("夜来风雨声"), texts(epub.get("OPS/chapter2.html"), "p"));
        // The table of contents labels each chapter with its heading text.
        assertEquals(Arrays.asList("第一章", "第二章"), texts(epub.get("OPS/toc.ncx"), "navLabel"));
    }

    @Test
    public void fileThatIsNoDocxLeavesNoBookAndThrowsNothing() throws Exception {
        File docx = tmp.newFile("broken.docx");
        Files.write(docx.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        File out = new File(tmp.getRoot(), "broken.epub");

        // The test declares throws Exception, but its name requires that this call completes
        // without throwing.
        DocxToEpub.makeDocxToEpub(docx.getPath(), out.getPath());

        // No file, not even a partial archive, may be left at the output path.
        assertFalse(out.exists());
    }
}
