/*
 * Callbacks for the stages of a GenericTask, each given that task. Completion also delivers a
 * TaskResult.
 */
package com.mobile.chopstick.portal.task;

public interface TaskListener {
    public void onPreExecute(GenericTask task);
    public void onProgressUpdate(GenericTask task, Object param);
    public void onCancelled(GenericTask task);
    public void onPostExecute(GenericTask task, TaskResult result);
}
