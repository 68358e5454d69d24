/*
 * Only holds three indexes; the engine's position also compares positions.
 */
package com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for the reader engine's text position: paragraph, element and character indexes.
 */
public class ZLTextPosition {
	private final int myParagraphIndex;
	private final int myElementIndex;
	private final int myCharIndex;

	public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public int getCharIndex() {
		return myCharIndex;
	}
}
