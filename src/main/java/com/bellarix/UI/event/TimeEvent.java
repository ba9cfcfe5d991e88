/*
 * Event carrying one long time value in a public field.
 */
package com.bellarix.UI.event;

/**
 * 收到更新时间的事件
 */
public class TimeEvent {
    public long time;

    public TimeEvent(long time) {
        this.time = time;
    }
}
