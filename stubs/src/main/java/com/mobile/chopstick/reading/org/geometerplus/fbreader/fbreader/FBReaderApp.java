package com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader;

import android.app.Activity;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel.BookModel;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Bookmark;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader engine's reader application: the open book's model and text view,
 * colour profile, bookmarks, the position before the last jump, and the window's closing. The
 * engine's own actions (selection clearing, search, font size) are registered here; the reading
 * screen registers the app's.
 */
public final class FBReaderApp extends ZLApplication {
	public volatile BookModel Model;
	public final FBView BookTextView;
	private final ColorProfile myColorProfile = new ColorProfile("defaultLight");
	private Activity myWindow;
	private ZLTextPosition myPositionBeforeJump;

	public FBReaderApp() {
		BookTextView = new FBView(this);
		setView(BookTextView);
		addAction("selectionClear", new FBAction(this) {
			@Override
			protected void run() {
				Reader.getTextView().clearSelection();
			}
		});
		addAction("findNext", new FBAction(this) {
			@Override
			public boolean isEnabled() {
				return Reader.getTextView().canFindNext();
			}

			@Override
			protected void run() {
				Reader.getTextView().findNext();
			}
		});
		addAction("findPrevious", new FBAction(this) {
			@Override
			public boolean isEnabled() {
				return Reader.getTextView().canFindPrevious();
			}

			@Override
			protected void run() {
				Reader.getTextView().findPrevious();
			}
		});
		addAction("clearFindResults", new FBAction(this) {
			@Override
			protected void run() {
				Reader.getTextView().clearFindResults();
			}
		});
		addAction("increaseFont", new ChangeFontSizeAction(this, +1));
		addAction("decreaseFont", new ChangeFontSizeAction(this, -1));
	}

	/** The activity whose closing closes the reader. */
	public void setWindow(Activity window) {
		myWindow = window;
	}

	/** Opens the book at the position (the book's start when null); false if it cannot be read. */
	public boolean openBook(Book book, ZLTextPosition position) {
		final BookModel model = book != null ? BookModel.createModel(book) : null;
		if (model == null) {
			return false;
		}
		Model = model;
		myPositionBeforeJump = null;
		BookTextView.setModel(model.Paragraphs);
		if (position != null) {
			BookTextView.gotoPosition(position.getParagraphIndex(), position.getElementIndex(), 0);
		}
		showBookTextView();
		return true;
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public ColorProfile getColorProfile() {
		return myColorProfile;
	}

	public void showBookTextView() {
		setView(BookTextView);
	}

	/** Moves to a paragraph (table of contents, bookmark), remembering where reading was. */
	public void jumpTo(int paragraphIndex, int elementIndex) {
		myPositionBeforeJump = BookTextView.getStartCursor();
		BookTextView.gotoPosition(paragraphIndex, elementIndex, 0);
	}

	/** A bookmark at the top of the screen with up to maxLength characters of its text; not saved yet. */
	public Bookmark addBookmark(int maxLength, boolean visible) {
		final ZLTextPosition position = BookTextView.getStartCursor();
		String text = BookTextView.getParagraphText(position.getParagraphIndex());
		if (text.length() > maxLength) {
			text = text.substring(0, maxLength) + "…";
		}
		final long bookId = Model != null ? Model.Book.getId() : -1;
		return new Bookmark(-1, bookId, text, position.getParagraphIndex(),
				position.getElementIndex(), System.currentTimeMillis());
	}

	public List<Bookmark> getBookmarks() {
		final BooksDatabase database = BooksDatabase.Instance();
		if (database == null || Model == null) {
			return new ArrayList<Bookmark>();
		}
		return database.loadBookmarks(Model.Book.getId());
	}

	public static final class CancelActionDescription {
		public final String Title;
		public final String Summary;
		final ZLTextPosition Position;

		CancelActionDescription(String title, String summary, ZLTextPosition position) {
			Title = title;
			Summary = summary;
			Position = position;
		}
	}

	/** What back may do: return to the position before the last jump, if any, and close. */
	public List<CancelActionDescription> getCancelActionsList() {
		final ZLResource resource = ZLResource.resource("cancelMenu");
		final List<CancelActionDescription> list = new ArrayList<CancelActionDescription>();
		if (myPositionBeforeJump != null) {
			list.add(new CancelActionDescription(resource.getResource("back").getValue(),
					resource.getResource("backSummary").getValue(), myPositionBeforeJump));
		}
		list.add(new CancelActionDescription(resource.getResource("close").getValue(),
				resource.getResource("closeSummary").getValue(), null));
		return list;
	}

	/** Carries out the entry of getCancelActionsList at index. */
	public void runCancelAction(int index) {
		final List<CancelActionDescription> list = getCancelActionsList();
		if (index < 0 || index >= list.size()) {
			return;
		}
		final CancelActionDescription description = list.get(index);
		if (description.Position != null) {
			myPositionBeforeJump = null;
			BookTextView.gotoPosition(description.Position.getParagraphIndex(),
					description.Position.getElementIndex(), 0);
		} else {
			closeWindow();
		}
	}

	public void closeWindow() {
		if (myWindow != null) {
			myWindow.finish();
		}
	}
}
