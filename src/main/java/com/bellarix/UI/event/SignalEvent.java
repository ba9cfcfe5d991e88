package com.bellarix.UI.event;

/**
 * 空信号消息类,用来通知订阅者某个事件的发生
 */
public class SignalEvent {
}
