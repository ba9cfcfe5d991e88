package com.bellarix.UI.event;

/**
 * 请求刷新事件
 */
public class RefreshEvent {
}
