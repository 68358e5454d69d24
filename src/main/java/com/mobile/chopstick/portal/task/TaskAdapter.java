package com.mobile.chopstick.portal.task;

/**
 * A TaskListener that ignores every stage, so a listener overrides only the ones it needs.
 */
public abstract class TaskAdapter implements TaskListener {

	/**
	 * Abstract with no abstract method, so it can only be used through a subclass.
	 */
	public void onPreExecute(GenericTask task) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
