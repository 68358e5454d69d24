/*
 * AsyncTask base that forwards each stage to an optional TaskListener. The pre-execute, progress,
 * post-execute and cancel callbacks run on the main thread and reach the listener only when one is
 * set. Subclasses put their work in _doInBackground.
 */
package com.mobile.chopstick.portal.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports each stage to its TaskListener. Subclasses do their work in
 * _doInBackground and may publish progress values of any type.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener = null;

	/**
	 * Must be set before execute, or onPreExecute finds no listener.
	 */
	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null && values != null && values.length > 0) {
			// Only the first published value is passed on. Calls with no values are dropped.
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
