/*
 * Converts a plain-text file into a one-chapter EPUB. It detects the file's encoding, reads the
 * file line by line in that encoding, and adds each non-empty line as a paragraph in the chapter's
 * body. It then writes the book through EpubUtil.makeEpub. Because that call comes after the try
 * block, an EPUB is written even when reading fails, holding whatever paragraphs were added before
 * the failure.
 */
package com.mobile.chopstick.reading.ebook.convert;

import com.adobe.dp.epub.opf.OPSResource;
import com.adobe.dp.epub.opf.Publication;
import com.adobe.dp.epub.ops.Element;
import com.adobe.dp.epub.ops.OPSDocument;
import com.mobile.chopstick.portal.util.DebugLog;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public class TxtToEpub {

    private TxtToEpub() {

    }

    public static void makeTxtToEpub(String txtPath, String epubPath) {

        Publication epub = new Publication();

        // The language metadata is always Chinese, whatever the text's detected encoding.
        epub.addDCMetadata("language", "zh");
        
        // All text goes into this one XHTML chapter, however long the file is.
        String chapterPath = "OPS/chapter1.html";

        final OPSResource chapter = epub.createOPSResource(chapterPath);

        // Adding the chapter to the spine puts it in the book's reading order.
        epub.addToSpine(chapter);
        
        final OPSDocument chapterDoc = chapter.getDocument();

        Element body = chapterDoc.getBody();

        FileInputStream fileins = null;
        BufferedReader reader = null;
        String charset = null;
        try {

            // If detection fails, txtCode throws its IOException to this handler.
            charset = txtCode(new File(txtPath).toURL());
            
            DebugLog.d("编码是:  " + charset);
           
            fileins = new FileInputStream(txtPath);
            
            // Decodes the bytes with the detected charset name, so GBK or UTF-8 text reads
            // correctly only if detection was right.
            reader = new BufferedReader(new InputStreamReader(fileins,charset));
            
            String temp;
            temp = reader.readLine();
            while (temp != null) {

                // Only exactly empty lines are skipped. A line of spaces still becomes its own
                // paragraph.
                if (!temp.equals("")) {

                    Element paragraph = chapterDoc.createElement("p");

                    paragraph.add(temp);

                    body.add(paragraph);
                }

                temp = reader.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                // Both closes share one try, so an exception while closing the file stream skips
                // closing the reader.
                if (fileins != null) {
                    fileins.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not reading succeeded, so a failed read still yields an EPUB with an
        // empty or partial chapter.
        EpubUtil.makeEpub(epub, epubPath);

    }

    /** 获取txt文件编码格式 */
    private static String txtCode(URL txtURL) throws IOException {
        //获得一个探测器代理类的实例。
        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        //我们要添加探测器实例到该代理探测器实例中。添加的顺序决定了探测器的优先级别。
        //JChardetFacade封装了对于Mozilla jchardet 包的调用
        detector.add(JChardetFacade.getInstance());
        //ASCIIDetector用于ASCII编码测定
        detector.add(ASCIIDetector.getInstance());
        // Unicode detection is tried last, after the jchardet and ASCII detectors.
        detector.add(UnicodeDetector.getInstance());

        Charset charset = null;
        try {
            // The detectors read the file through its URL and return the first charset one of them
            // reports.
            charset = detector.detectCodepage(txtURL);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The name is returned so InputStreamReader can look up the charset by name.
        return charset.name();
    }

}
