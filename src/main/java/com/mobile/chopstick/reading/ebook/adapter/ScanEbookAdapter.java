/*
 * Abstract list adapter over a list of scanned local books, with static helpers for row views.
 * getAuthors joins a book's author names into one string, and getBookCover loads a book's cover
 * through the library's image manager and returns it as a Bitmap. Count, item lookup and item id
 * read the shared book list directly, and subclasses build each row in getView.
 */
package com.mobile.chopstick.reading.ebook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Author;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Library;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLLoadableImage;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

import java.util.List;

/**
 * 本地扫描图书 adapter
 *
 */
public abstract class ScanEbookAdapter extends BaseAdapter{

    /** book list **/
    public List<Book> books = null;
    public Context context = null;

    /**
     * Bounding width for the reduced cover that getBookCover returns for flag 0.
     */
    private static final int maxWidth = 150;
    private static final int maxHeight = 150;

    public ScanEbookAdapter(Context _context, List<Book> _books) {
        books = _books;
        context = _context;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return position < books.size() ? books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Joins each author's DisplayName with one space in list order, e.g. authors "Li" and "Wang"
     * give "Li Wang"; a book with no authors gives null, not an empty string.
     */
    public static String getAuthors(final Book book) {

        List<Author> authors= book.authors();
        String authorOfAll = null;

        for(int i = 0; i < authors.size(); i++) {

            if(i == 0) {

                authorOfAll = authors.get(i).DisplayName;

            }else {

                authorOfAll += " " + authors.get(i).DisplayName;
            }
        }

        return authorOfAll;
    }

    /**
     * @param mFlag  flag ：0 ,得到的Bitmap就是 （maxWidth,70）的Bitmap
     * 1：得到的Bitmap就是原来图片大小的Bitmap
     *
     */
    public static Bitmap getBookCover(Book book,int mFlag ) {

        // A null cover means the book file has no cover image, and the method returns null at
        // once.
        ZLImage myImage = Library.getCover(book.File);
        if (myImage == null) {

            return null;
        }
        // Only loadable images need this step, so that their data is ready before the image
        // manager converts them below.
        if (myImage instanceof ZLLoadableImage) {
            final ZLLoadableImage loadableImage = (ZLLoadableImage)myImage;
            if (!loadableImage.isSynchronized()) {
                loadableImage.synchronize();
            }
        }
        final ZLAndroidImageData imageData =
                ZLAndroidImageManager.Instance().getImageData(myImage);
        if (imageData == null) {
            return null;
        }
        Bitmap image = null;
        // Flag 0 scales the cover to fit 150 wide by 70 high, and flag 1 keeps its original size.
        // Any other flag leaves image null, so the method returns null.
        if (0 == mFlag) {
            image = imageData.getBitmap(maxWidth, 70);
        }else if (1 == mFlag) {
            image = imageData.getFullSizeBitmap();
        }
        if (image == null) {
            return null;
        }
        return image;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

}
