/*
 * TaskFeedback that shows a task failure as a long toast and only logs success. Progress, start
 * and cancel do nothing.
 */
package com.mobile.chopstick.portal.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

class ProgressBarFeedback extends TaskFeedback {

	private static ProgressBarFeedback _instance = null;
	/**
	 * Lazily created shared instance. The null check is unsynchronized, so it must only be called
	 * from one thread.
	 */
	public static ProgressBarFeedback getInstance() {
		if (_instance == null) {
			_instance = new ProgressBarFeedback();
		}
		return _instance;
	}

	@Override
	protected void setContext(Context context) {
		super.setContext(context);
	}
	@Override
	public void cancel() {

	}

	@Override
	public void failed(String prompt) {
		cancel();
		// Uses the context passed to setContext, which must be set before a failure is reported.
		Toast toast = Toast.makeText(_context, prompt, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void showProgress(int step) {

	}

	@Override
	public void start(String title) {

	}

	@Override
	public void success(String prompt) { 
		Log.d("LDS", "ON SUCCESS");
	}

}
