/*
 * Stand-in for the feedback SDK's NotificationType: how a developer's reply to user feedback
 * is announced.
 */
package com.feedback;

public enum NotificationType {
	AlertDialog, NotificationBar
}
