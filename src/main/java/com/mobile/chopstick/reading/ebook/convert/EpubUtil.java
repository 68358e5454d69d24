/*
 * Writes a Publication to a path as an OCF container file. It first makes the parent directory if
 * that is missing, then replaces any existing file before serializing. I/O errors are printed and
 * not rethrown, and the writer and stream are closed in every case.
 */
package com.mobile.chopstick.reading.ebook.convert;

import com.adobe.dp.epub.io.OCFContainerWriter;
import com.adobe.dp.epub.opf.Publication;
import com.mobile.chopstick.portal.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EpubUtil {

    private EpubUtil() {

    }

    public static void makeEpub(Publication epub, String outPath) {

        FileOutputStream outPut = null;
        OCFContainerWriter writer = null;
        try {
           
            // The parent directory is everything up to and including the last '/', e.g.
            // "/sdcard/books/a.epub" gives "/sdcard/books/". A path with no '/' gives an empty
            // prefix.
            final int lastIndex = outPath.lastIndexOf("/");
            DebugLog.d("Path:" + outPath.substring(0,lastIndex+1));
            final File srcDir = new File(outPath.substring(0,lastIndex+1));
            if (! srcDir.exists()) {
                
                srcDir.mkdirs(); 
            }
           
            if (srcDir.exists()) {
                
            }else {
                
            }
            
            final File file = new File(outPath);
            // An existing file is deleted and a new one created, so the output starts empty and
            // never keeps old content past the new end.
            if (file.exists()) {

                file.delete();
            }
                
                file.createNewFile();
                outPut =  new FileOutputStream(file);
                writer = new OCFContainerWriter(outPut);
                epub.serialize(writer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                try {

                    // Each close has a null check because an exception before the writer or stream
                    // was made leaves it null.
                    if (writer != null) {
                        writer.close();
                    }

                    if (outPut != null) {
                        outPut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

    }

}
