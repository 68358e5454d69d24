/*
 * Converts a Word .docx file to an EPUB file. It reads the document, converts it into a new
 * Publication with the docx archive as its resource source, and then passes the result to
 * EpubUtil.makeEpub to write it out. Zip and I/O failures are only printed, so the caller gets no
 * sign that the conversion failed.
 */
package com.mobile.chopstick.reading.ebook.convert;

import com.adobe.dp.epub.io.ZipContainerSource;
import com.adobe.dp.epub.opf.Publication;
import com.adobe.dp.office.conv.DOCXConverter;
import com.adobe.dp.office.word.WordDocument;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class DocxToEpub {

    /**
     * Has only static methods, so no instances are made.
     */
    private DocxToEpub() {

    }

    public static void makeDocxToEpub(String docxPath, String epubPath) {

        Publication epub = new Publication();

        WordDocument doc;

        try {
            File file = new File(docxPath);

            doc = new WordDocument(file);

            DOCXConverter converter = new DOCXConverter(doc, epub);

            // A .docx file is a zip archive, so the same file is opened as a container for the
            // converter to read the resources stored inside it.
            ZipContainerSource wordResources = new ZipContainerSource(file);

            converter.setWordResources(wordResources);
            converter.convert();

            EpubUtil.makeEpub(epub, epubPath);
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
