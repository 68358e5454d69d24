/*
 * TaskFeedback whose only visible action is a long toast on failure. Start, success and cancel do
 * nothing.
 */
package com.mobile.chopstick.portal.task;

import android.content.Context;
import android.widget.Toast;

class RefreshAnimationFeedback extends TaskFeedback {

	private static RefreshAnimationFeedback _instance = null;
	public static RefreshAnimationFeedback getInstance() {
		if (_instance == null) {
			_instance = new RefreshAnimationFeedback();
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
		// Unlike ProgressBarFeedback, failed doesn't call cancel first. The context from
		// setContext must already be set.
		Toast toast = Toast.makeText(_context, prompt, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void start(String title) {

	}

	@Override
	public void success(String prompt) { 

	}

}
