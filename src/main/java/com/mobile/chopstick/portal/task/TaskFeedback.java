package com.mobile.chopstick.portal.task;

import android.content.Context;

/**
 * How a task shows its stages to the user. getInstance hands out the shared feedback of a
 * mode, bound to the given context.
 */
public abstract class TaskFeedback {

	public static final int PROGRESS_BAR_MODE = 1;
	public static final int REFRESH_MODE = 2;

	protected Context _context;

	/**
	 * Every type but REFRESH_MODE gives the progress bar. The instance is shared, so the context
	 * set here replaces the one of any earlier caller of the same mode.
	 */
	public static TaskFeedback getInstance(int type, Context context) {
		TaskFeedback feedback;
		if (type == REFRESH_MODE) {
			feedback = RefreshAnimationFeedback.getInstance();
		} else {
			feedback = ProgressBarFeedback.getInstance();
		}
		feedback.setContext(context);
		return feedback;
	}

	protected void setContext(Context context) {
		_context = context;
	}

	/**
	 * True once the user has given up on the task; its result is then not shown.
	 */
	public boolean hasCancel() {
		return false;
	}

	public abstract void cancel();

	public abstract void failed(String prompt);

	public abstract void start(String title);

	public abstract void success(String prompt);

	public void showProgress(int step) {
	}
}
