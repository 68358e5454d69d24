/*
 * Builds an EPUB file from one MMS message. makeSmsToEpub reads the message's parts from the MMS
 * part provider into MmsUtil records. makeFile then creates the publication, an h1 style and a
 * contents page, turns each part into pages in cursor order, and writes the file through EpubUtil.
 * In a text part, a line directly above a dashed separator becomes a chapter title with its own
 * page and a link on the contents page; other lines go onto the current page. The fields
 * chapterId, imgeID, chapter, chapterDoc and contentBody carry state between these calls, so parts
 * must be handled in order and only after addContent.
 */
package com.mobile.chopstick.reading.mobilenews.convert;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.adobe.dp.css.CSSLength;
import com.adobe.dp.css.CSSName;
import com.adobe.dp.css.CSSQuotedString;
import com.adobe.dp.css.CSSValue;
import com.adobe.dp.css.CSSValueList;
import com.adobe.dp.css.Selector;
import com.adobe.dp.css.SelectorRule;
import com.adobe.dp.epub.io.DataSource;
import com.adobe.dp.epub.io.ImgFileUrlDataSource;
import com.adobe.dp.epub.ncx.TOCEntry;
import com.adobe.dp.epub.opf.BitmapImageResource;
import com.adobe.dp.epub.opf.NCXResource;
import com.adobe.dp.epub.opf.OPSResource;
import com.adobe.dp.epub.opf.Publication;
import com.adobe.dp.epub.opf.StyleResource;
import com.adobe.dp.epub.ops.Element;
import com.adobe.dp.epub.ops.HyperlinkElement;
import com.adobe.dp.epub.ops.ImageElement;
import com.adobe.dp.epub.ops.OPSDocument;
import com.adobe.dp.epub.style.Stylesheet;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.reading.ebook.convert.EpubUtil;
import com.mobile.chopstick.reading.mobilenews.MmsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据短信或彩信生成epub文件
 */
public class SmsToEpub {

    /**
     * Provider table of MMS parts; rows are selected by the owning message id through the mid
     * column.
     */
    private final Uri CONTENT_URI_PART = Uri.parse("content://mms/part"); //part的内容

    private Context context;
    private int id = 0;
    /**
     * Body of the contents page made by addContent; textPart and imagePart append one h5 link and
     * one empty paragraph here for each new chapter.
     */
    private Element contentBody;//目录容器
    private Cursor cPart = null;
    /**
     * Holds the title, creator and language values read by makeFile and addContent.
     */
    private Map<String, String> epubInfo = new HashMap<String, String>();
    /**
     * Lines recognised as chapter titles. readTextPart fills it and isTitle reads it; one list is
     * shared by all text parts of the message.
     */
    private List<String> newTitle;
    /**
     * A line containing either dash string counts as a separator. Any line that contains the
     * 16-dash string also contains the 12-dash one.
     */
    private String line = "----------------";
    private String line2 = "------------";
    private List<MmsUtil> mmsParts = null;
    /**
     * Number for the next OPS/<n>.html page. It is 1 before addContent and 2 right after it, which
     * is what imagePart checks to find its first page.
     */
    private int chapterId = 1;
    /**
     * Counter for image file names, shared by message images and the title background copies.
     * makeSmsToEpub does not reset it, so repeated calls go on numbering.
     */
    private int imgeID = 1;
    private Publication epub = null;
    private NCXResource toc = null;
    private TOCEntry rootTOCEntry = null;
    private StyleResource style = null;
    private OPSResource chapter = null;
    /**
     * Document of the page that plain text and later images are appended to.
     */
    private OPSDocument chapterDoc = null;
    /**
     * Document of the contents page. Hyperlinks placed on it are created from this document.
     */
    private OPSDocument chapterContentDoc = null;

    private TOCEntry chapterTOCEntry = null;
    private MmsUtil mms = null;
    private String epubPath = null;
    //文件类型：text or image
    private final int TextPart = 1;
    private final int ImagePart = 2;

    /**
     * id is the MMS message id used in the part query; epubPath is passed as given to
     * EpubUtil.makeEpub.
     */
    public SmsToEpub(Context context, int id, Map<String, String> epubInfo, String epubPath) {
        this.context = context;
        this.id = id;
        this.epubInfo = epubInfo;
        this.epubPath = epubPath;
    }

    /**
     * Resets chapterId so the contents page becomes OPS/1.html, collects the parts, builds the
     * file, and then drops the publication references.
     */
    public void makeSmsToEpub() {
        chapterId = 1;
        cPart = context.getContentResolver().query(CONTENT_URI_PART, null, "mid=" + id, null, null);
        //获取part数据

        if (mmsParts != null) {
            mmsParts.clear();
            mmsParts = null;
        }

        newTitle = new ArrayList<String>();
        mmsParts = new ArrayList<MmsUtil>();

        String imgeName;
        // Columns are read by position: 0 is the part id, 3 is the MIME type, and the last column
        // holds the text. Types that getPartType does not list return -1 and match no case, so
        // they are left out.
        while (cPart.moveToNext()) {
            mms = new MmsUtil();
            int partType = getPartType(cPart.getString(3));
            switch (partType) {
                case TextPart:
                    mms.setPartId(cPart.getString(0));
                    //解析内容
                    mms.setContentType(TextPart);
                    mms.setDetailTypeName(cPart.getString(3));
                    // Splitting the text here also records its titles in newTitle, before any page
                    // is built.
                    mms.setNewsList(readTextPart(cPart.getString(cPart.getColumnCount() - 1)
                            .getBytes()));
                    mmsParts.add(mms);
                    break;
                case ImagePart:
                    mms.setPartId(cPart.getString(0));
                    mms.setContentType(ImagePart);
                    mms.setDetailTypeName(cPart.getString(3));
                    // The image name comes from column 9 when it is set; otherwise it comes from
                    // column 8 with its first and last characters cut, e.g. "<a.jpg>" gives
                    // "a.jpg".
                    if (cPart.getString(9) != null) {
                        imgeName = cPart.getString(9);
                    } else {
                        imgeName = cPart.getString(8).substring(1,
                                cPart.getString(8).length() - 1);
                    }
                    DebugLog.i("" + cPart.getString(8));
                    DebugLog.i("" + cPart.getString(9));
                    DebugLog.i("imgeName=" + imgeName);
                    // The extension is kept from the last dot on, so with imgeID 1, "a.jpg"
                    // becomes the entry name "OPS/images/1.jpg".
                    String prix = imgeName.substring(imgeName.lastIndexOf("."),
                            imgeName.length());
                    DebugLog.i("imgeName=" + prix);
                    mms.setPartName("OPS/images/" + imgeID + prix);
                    mmsParts.add(mms);
                    imgeID++;
                    break;
            }
        }
        // All parts are in memory before makeFile runs, so the cursor can be closed first.
        cPart.close();

        makeFile(mmsParts);

        if (rootTOCEntry != null)
            rootTOCEntry = null;
        if (toc != null)
            toc = null;
        if (epub != null)
            epub = null;
    }

    /**
     * The order matters here. The stylesheet and TOC must exist before addContent, and addContent
     * must run before any part, because the part handlers link pages into contentBody and take the
     * style resource.
     */
    private void makeFile(List<MmsUtil> mmsList) {
        epub = new Publication();

        epub.addDCMetadata("title", epubInfo.get("title"));
        epub.addDCMetadata("creator", epubInfo.get("creator"));
        epub.addDCMetadata("language", epubInfo.get("language"));

        style = epub.createStyleResource("OPS/styles.css");
        Stylesheet stylesheet = style.getStylesheet();

        Selector h1Selector = stylesheet.getSimpleSelector("h1", null);
        SelectorRule h1Rule = stylesheet.getRuleForSelector(h1Selector, true);
        h1Rule.set("color", new CSSName("gray"));
        // Gives the border shorthand "2px solid gray", joined by spaces.
        CSSValue[] border = new CSSValue[] {
                new CSSLength(2, "px"), new CSSName("solid"), new CSSName("gray")
        };
        h1Rule.set("border-bottom", new CSSValueList(' ', border));
        h1Rule.set("text-align", new CSSName("right"));
        // Gives the margin shorthand "2em 8px 1em 0px" (top, right, bottom, left).
        CSSValue[] margin = new CSSValue[] {
                new CSSLength(2, "em"), new CSSLength(8, "px"), new CSSLength(1, "em"),
                new CSSLength(0, "px")
        };
        h1Rule.set("margin", new CSSValueList(' ', margin));
        h1Rule.set("font-family", new CSSQuotedString("Adobe Garamond Pro"));
        CSSValue[] size = new CSSValue[] {
                new CSSLength(18, "px")
        };
        h1Rule.set("font-size", new CSSValueList(' ', size));

        toc = epub.getTOC();
        rootTOCEntry = toc.getRootTOCEntry();

        addContent();

        for (int i = 0; i < mmsList.size(); i++) {
            mms = mmsList.get(i);
            createParagraph(mms);
        }

        EpubUtil.makeEpub(epub, epubPath);
    }

    public void setBg(OPSDocument chapter1Doc, Element el) {
    }

    public void addContent() {

        // chapterId is 1 here, so the contents page is OPS/1.html and, added to the spine first,
        // comes first in reading order.
        chapter = epub.createOPSResource("OPS/" + chapterId + ".html");//根据页面内容添加OPS，并设置OPS名称
        epub.addToSpine(chapter);
        chapterContentDoc = chapter.getDocument();//根据页面内容生成该OPS的document文档
        chapterContentDoc.addStyleResource(style);
        chapterTOCEntry = toc.createTOCEntry("\u76ee\u5f55",
                chapterContentDoc.getRootXRef());
        rootTOCEntry.add(chapterTOCEntry);

        //目录        
        contentBody = chapterContentDoc.getBody();

        Element container = chapterContentDoc.createElement("h1");
        container.setClassName("container");
        container.add(epubInfo.get("title"));
        contentBody.add(container);
        //设置背景
        setBg(chapterContentDoc, container);

        // After this, chapterId is 2, which marks that no content page exists yet.
        chapterId++;
    }

    /**
     * Parts whose content type is neither image nor text are ignored.
     */
    public void createParagraph(MmsUtil mms) {

        if (mms.getContentType() == ImagePart) {
            imagePart(mms);
        } else if (mms.getContentType() == TextPart) {
            textPart(mms);
        }
    }

    /**
     * Walks the part's lines with an index because a title also consumes the separator line that
     * follows it.
     */
    public void textPart(MmsUtil mms) {

        List<String> paragraph = mms.getNewsList();

        int size = paragraph.size();
        for (int i = 0; i < size; i++) {
            String temp = paragraph.get(i);
            // A line counts as a title if it equals any recorded title, even one recorded from
            // another text part of the message.
            if (isTitle(temp)) {
                try {
                    // Each title page gets its own copy of the bundled background image, named
                    // from imgeID with a .jpg extension.
                    DataSource dataSource = new ImgFileUrlDataSource(context.getResources()
                            .getAssets().open("img/mnbg.jpg"));
                    BitmapImageResource imageResource = epub.createBitmapImageResource("OPS/images/"
                            + imgeID + ".jpg", "image/jpeg", dataSource);
                    imgeID++;

                    chapter = epub.createOPSResource("OPS/" + chapterId + ".html");
                    epub.addToSpine(chapter);
                    chapterDoc = chapter.getDocument();
                    chapterTOCEntry = toc.createTOCEntry(temp, chapterDoc.getRootXRef());
                    rootTOCEntry.add(chapterTOCEntry);
                    chapterDoc.addStyleResource(style);

                    Element body = chapterDoc.getBody();

                    // The title block is one link wrapping the background image, the title text
                    // and an empty paragraph, placed on the new page body.
                    HyperlinkElement container = chapterContentDoc.createHyperlinkElement("a");
                    container.setClassName("container");

                    ImageElement bitmap = chapterDoc.createImageElement("img");
                    bitmap.setClassName("bitmap");
                    bitmap.setImageResource(imageResource);

                    Element blank = chapterDoc.createElement("p");
                    blank.add("");

                    container.add(bitmap);
                    container.add(temp);
                    container.add(blank);

                    // The title is URL-encoded as GB2312 into the query of an external news search
                    // link.
                    container.setExternalHRef("http://news.baidu.com/ns?word="
                            + URLEncoder.encode(temp, "gb2312")
                            + "&tn=news&from=news&cl=2&rn=20&ct=1&oq=2012&f=3&rsp=0");

                    body.add(container);

                    //目录中的标题，根据id实现跳转
                    Element ct = chapterDoc.createElement("h5");
                    ct.setClassName("container");
                    HyperlinkElement link = chapterContentDoc.createHyperlinkElement("a");
                    link.add(temp);
                    // Points the contents-page entry at the body of the new title page.
                    link.setXRef(body.getSelfRef());
                    ct.add(link);
                    contentBody.add(ct);

                    Element enter = chapterDoc.createElement("p");
                    contentBody.add(enter);

                    chapterId++;
                    // 跳过标题下的分隔线
                    i++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // When called through makeFile, chapterId is already at least 2, so this branch is
                // taken. Before any title page exists, chapter is still the contents page, so
                // leading text lines land on the contents page.
                if (chapterId > 1) {

                    if (chapterDoc == null)
                        System.out.println("chapterDoc==null");
                    else if (style == null)
                        System.out.println("style==null");

                    // The line is appended to whatever page chapter currently refers to, without
                    // creating a new page or changing chapterId.
                    chapterDoc = chapter.getDocument();
                    chapterDoc.addStyleResource(style);

                    Element body = chapterDoc.getBody();
                    Element p = chapterDoc.createElement("p");
                    p.add(temp);
                    body.add(p);
                } else {

                    // Taken only while chapterId is 1, that is, when no contents page has been
                    // created. The new page takes number 1.
                    chapter = epub.createOPSResource("OPS/" + chapterId + ".html");
                    epub.addToSpine(chapter);
                    chapterDoc = chapter.getDocument();
                    chapterDoc.addStyleResource(style);

                    Element body = chapterDoc.getBody();

                    setBg(chapterDoc, body);

                    Element p = chapterDoc.createElement("p");
                    p.add(temp);
                    body.add(p);

                    chapterId++;
                }
            }
        }

    }

    /**
     * Exact, case-sensitive match against every recorded title; with no titles recorded, the
     * result is false.
     */
    private boolean isTitle(String temp) {
        boolean is = false;

        for (int i = 0; i < newTitle.size(); i++) {
            if (temp.equals(newTitle.get(i))) {
                is = true;
                break;
            }
        }

        return is;
    }

    /**
     * Streams the stored image from its own part URI and registers it under the name and MIME type
     * recorded in makeSmsToEpub.
     */
    public void imagePart(MmsUtil mms) {

        String imgeStyle = mms.getDetailTypeName();
        Uri partURI = Uri.parse("content://mms/part/" + mms.getPartId());
        try {
            DataSource dataSource = new ImgFileUrlDataSource(context.getContentResolver()
                    .openInputStream(partURI));
            Log.i("ImageName", mms.getPartName());
            BitmapImageResource imageResource = epub.createBitmapImageResource(mms.getPartName(),
                    imgeStyle, dataSource);

            // chapterId is still 2 only if no title page and no earlier image has raised it. In
            // that case, the image opens OPS/2.html with a TOC entry named after the publication
            // title.
            if (chapterId == 2) {
                chapter = epub.createOPSResource("OPS/" + chapterId + ".html");
                epub.addToSpine(chapter);
                chapterDoc = chapter.getDocument();
                chapterTOCEntry = toc.createTOCEntry(epubInfo.get("title"),
                        chapterDoc.getRootXRef());
                rootTOCEntry.add(chapterTOCEntry);
                chapterDoc = chapter.getDocument();

                Element body = chapterDoc.getBody();

                setBg(chapterDoc, body);

                Element container = chapterDoc.createElement("p");
                container.setClassName("container");

                ImageElement bitmap = chapterDoc.createImageElement("img");
                bitmap.setClassName("bitmap");
                bitmap.setImageResource(imageResource);
                container.add(bitmap);

                body.add(container);

                chapterDoc.addStyleResource(style);

                //目录中的标题，根据id实现跳转
                Element ct = chapterDoc.createElement("h5");
                HyperlinkElement link = chapterContentDoc.createHyperlinkElement("a");
                // Fixed link label for the first picture page on the contents page.
                link.add("\u70b9  \u775b");
                link.setXRef(body.getSelfRef());
                ct.add(link);
                contentBody.add(ct);

                Element enter = chapterDoc.createElement("p");
                contentBody.add(enter);

            } else {
                // Otherwise the image is appended to the current page.
                chapterDoc = chapter.getDocument();
                chapterDoc.addStyleResource(style);

                Element body = chapterDoc.getBody();
                Element container = chapterDoc.createElement("p");
                container.setClassName("container");

                ImageElement bitmap = chapterDoc.createImageElement("img");
                bitmap.setClassName("bitmap");
                bitmap.setImageResource(imageResource);
                container.add(bitmap);

                body.add(container);
            }

            // chapterId is raised even when no page was added. Example: two leading images give
            // OPS/2.html holding both, and chapterId ends at 4, so the next title page is
            // OPS/4.html.
            chapterId++;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a MIME type to ImagePart or TextPart by exact string match, with -1 for anything else.
     * A type differing only in case, such as "IMAGE/PNG", gets -1.
     */
    private int getPartType(String contentType) {

        if (contentType.equals("image/jpeg"))
            return ImagePart;
        if (contentType.equals("image/bmp"))
            return ImagePart;
        if (contentType.equals("image/gif"))
            return ImagePart;
        if (contentType.equals("image/jpg"))
            return ImagePart;
        if (contentType.equals("image/png"))
            return ImagePart;
        if (contentType.equals("text/plain"))
            return TextPart;

        return -1;
    }

    /**
     * Decodes the bytes as UTF-8 and returns the non-empty lines in order. On an IOException it
     * returns null instead of a list.
     */
    private List<String> readTextPart(byte[] data) {
        List<String> paper = new ArrayList<String>();
        InputStream is = null;

        try {

            is = new ByteArrayInputStream(data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String temp = reader.readLine();
            while (temp != null) {
                // Empty lines are dropped. A separator checks the previous kept line, so blank
                // lines between a title and its separator do not stop the title from being found.
                if (temp.equals("")) {
                } else {

                    // 分隔线的上一行是标题
                    if ((temp.contains(line) || temp.contains(line2)) && !paper.isEmpty()) {
                        newTitle.add(paper.get(paper.size() - 1));
                    }

                    paper.add(temp);
                }

                temp = reader.readLine();
            }
            return paper;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
