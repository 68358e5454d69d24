package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Author;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Library;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

/**
 * Stand-in for the reader engine's book information screen, opened by the shelves with
 * "CurrentBookPath", "CurrentBookUUID", "CurrentBookName" and "CurrentBookType": the book's
 * cover, name, authors and file, and a button that opens it in the reader.
 */
public class BookInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ZLResource resource = ZLResource.resource("bookInfo");
		final String path = getIntent().getStringExtra("CurrentBookPath");
		final String name = getIntent().getStringExtra("CurrentBookName");
		final ZLFile file = ZLFile.createFileByPath(path);
		final Book book = Book.getByFile(file);

		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		if (book != null) {
			final ZLImage cover = Library.getCover(file);
			final ZLAndroidImageData data = ZLAndroidImageManager.Instance().getImageData(cover);
			final Bitmap bitmap = data != null ? data.getBitmap(300, 400) : null;
			if (bitmap != null) {
				final ImageView image = new ImageView(this);
				image.setImageBitmap(bitmap);
				layout.addView(image);
			}
		}
		final TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(name != null ? name : book != null ? book.getTitle() : "");
		layout.addView(title);
		if (book != null && !book.authors().isEmpty()) {
			final StringBuilder authors = new StringBuilder(resource.getResource("author").getValue());
			for (Author author : book.authors()) {
				authors.append(author.DisplayName).append(' ');
			}
			final TextView authorsView = new TextView(this);
			authorsView.setText(authors.toString().trim());
			layout.addView(authorsView);
		}
		final TextView fileView = new TextView(this);
		fileView.setText(resource.getResource("file").getValue() + path);
		layout.addView(fileView);

		final Button read = new Button(this);
		read.setText(book != null ? resource.getResource("read").getValue()
				: resource.getResource("missing").getValue());
		read.setEnabled(book != null);
		read.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), FBReader.class)
						.setAction(Intent.ACTION_VIEW)
						.putExtra("BookPath", path)
						.putExtra("isSelfReader", true)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});
		layout.addView(read);
		setContentView(layout);
	}
}
