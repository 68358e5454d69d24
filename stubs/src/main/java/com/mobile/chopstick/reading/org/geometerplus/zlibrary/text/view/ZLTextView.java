package com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLViewWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the reader engine's text view: the book's numbered paragraphs, the paragraph at
 * the top of the screen, a selection (a whole paragraph) and the paragraphs a text search found.
 */
public abstract class ZLTextView extends ZLView {
	private List<String> myParagraphs = Collections.emptyList();
	private volatile int myTopParagraph;
	private int mySelectedParagraph = -1;
	private final List<Integer> myFoundParagraphs = new ArrayList<Integer>();

	public void setModel(List<String> paragraphs) {
		myParagraphs = paragraphs != null ? paragraphs : Collections.<String>emptyList();
		myTopParagraph = 0;
		mySelectedParagraph = -1;
		myFoundParagraphs.clear();
		refreshCanvas();
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		return index >= 0 && index < myParagraphs.size() ? myParagraphs.get(index) : "";
	}

	/** The position at the top of the screen. */
	public ZLTextPosition getStartCursor() {
		return new ZLTextPosition(myTopParagraph, 0, 0);
	}

	/** Called by the widget when the user scrolls. */
	public void onScrolledTo(int paragraphIndex) {
		myTopParagraph = paragraphIndex;
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		if (myParagraphs.isEmpty()) {
			paragraphIndex = 0;
		} else {
			paragraphIndex = Math.max(0, Math.min(myParagraphs.size() - 1, paragraphIndex));
		}
		myTopParagraph = paragraphIndex;
		final ZLViewWidget widget = getWidget();
		if (widget != null) {
			widget.scrollToParagraph(paragraphIndex);
		}
	}

	/** Read share of the book up to the top paragraph, 0..100. */
	public int getProgress() {
		if (myParagraphs.isEmpty()) {
			return 0;
		}
		return (myTopParagraph + 1) * 100 / myParagraphs.size();
	}

	public void selectParagraph(int index) {
		mySelectedParagraph = index >= 0 && index < myParagraphs.size() ? index : -1;
		refreshCanvas();
	}

	public boolean isSelected(int index) {
		return index == mySelectedParagraph;
	}

	public boolean isSelectionEmpty() {
		return mySelectedParagraph < 0;
	}

	@Override
	public ZLTextPosition getSelectionStartPosition() {
		return mySelectedParagraph < 0 ? null : new ZLTextPosition(mySelectedParagraph, 0, 0);
	}

	public String getSelectedText() {
		return mySelectedParagraph < 0 ? "" : getParagraphText(mySelectedParagraph);
	}

	public void clearSelection() {
		if (mySelectedParagraph >= 0) {
			mySelectedParagraph = -1;
			refreshCanvas();
		}
	}

	/** Marks the paragraphs holding the text and moves to the first from the top; returns how many. */
	public int search(String pattern) {
		myFoundParagraphs.clear();
		if (pattern != null && pattern.length() > 0) {
			for (int i = 0; i < myParagraphs.size(); ++i) {
				if (myParagraphs.get(i).contains(pattern)) {
					myFoundParagraphs.add(i);
				}
			}
		}
		refreshCanvas();
		if (!myFoundParagraphs.isEmpty()) {
			findNext(myTopParagraph - 1);
		}
		return myFoundParagraphs.size();
	}

	public boolean isFound(int index) {
		return myFoundParagraphs.contains(index);
	}

	public boolean canFindNext() {
		return !myFoundParagraphs.isEmpty()
				&& myFoundParagraphs.get(myFoundParagraphs.size() - 1) > myTopParagraph;
	}

	public boolean canFindPrevious() {
		return !myFoundParagraphs.isEmpty() && myFoundParagraphs.get(0) < myTopParagraph;
	}

	public void findNext() {
		findNext(myTopParagraph);
	}

	private void findNext(int after) {
		for (int index : myFoundParagraphs) {
			if (index > after) {
				gotoPosition(index, 0, 0);
				return;
			}
		}
	}

	public void findPrevious() {
		for (int i = myFoundParagraphs.size() - 1; i >= 0; --i) {
			if (myFoundParagraphs.get(i) < myTopParagraph) {
				gotoPosition(myFoundParagraphs.get(i), 0, 0);
				return;
			}
		}
	}

	public void clearFindResults() {
		myFoundParagraphs.clear();
		refreshCanvas();
	}

	/** The wallpaper asset to draw behind the text, or "" for none. */
	public String getWallpaper() {
		return "";
	}
}
