/*
 * Empty event; CustomPushReceiver posts it after raising the unread count.
 */
package com.bellarix.UI.event;

public class TaskChangedEvent {
}
