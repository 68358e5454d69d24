/*
 * Outcomes a task ends with: success, cancellation, or one of four failure kinds.
 */
package com.mobile.chopstick.portal.task;

public enum TaskResult {
    OK, FAILED, CANCELLED, NET_ERROR, IO_ERROR, AUTH_ERROR
}
