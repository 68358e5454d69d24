package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the reader engine's application object: the one current instance, its current
 * view and its actions, registered and run by id.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private volatile ZLView myView;
	private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();

	protected ZLApplication() {
		ourInstance = this;
	}

	protected void setView(ZLView view) {
		if (view != null) {
			myView = view;
			view.refreshCanvas();
		}
	}

	public ZLView getCurrentView() {
		return myView;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final ZLAction getAction(String actionId) {
		return myIdToActionMap.get(actionId);
	}

	public final boolean isActionVisible(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		return action != null && action.isVisible();
	}

	/** Runs the action registered under the id if it is enabled; false when none ran. */
	public final boolean runAction(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		return action != null && action.checkAndRun();
	}

	public static abstract class ZLAction {
		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			return isVisible();
		}

		public final boolean checkAndRun() {
			if (isEnabled()) {
				run();
				return true;
			}
			return false;
		}

		protected abstract void run();
	}
}
