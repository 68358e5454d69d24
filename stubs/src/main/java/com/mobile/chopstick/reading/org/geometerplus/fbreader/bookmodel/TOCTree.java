package com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the reader engine's table of contents: titled entries pointing at paragraphs,
 * nested.
 */
public final class TOCTree {
	public final TOCTree Parent;
	private final String myText;
	private int myReference = -1;
	private final List<TOCTree> mySubTrees = new ArrayList<TOCTree>();

	public TOCTree() {
		this(null, null);
	}

	public TOCTree(TOCTree parent, String text) {
		Parent = parent;
		myText = text;
		if (parent != null) {
			parent.mySubTrees.add(this);
		}
	}

	public String getText() {
		return myText;
	}

	/** The paragraph the entry points at, or -1. */
	public int getReference() {
		return myReference;
	}

	public void setReference(int paragraphIndex) {
		myReference = paragraphIndex;
	}

	public boolean hasChildren() {
		return !mySubTrees.isEmpty();
	}

	public List<TOCTree> subTrees() {
		return Collections.unmodifiableList(mySubTrees);
	}

	public int getLevel() {
		return Parent == null ? 0 : Parent.getLevel() + 1;
	}
}
