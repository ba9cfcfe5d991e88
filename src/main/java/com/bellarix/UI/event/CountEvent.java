/*
 * Event carrying a single public count value set at construction.
 */
package com.bellarix.UI.event;

/**
 * 用于计数相关的事件
 */
public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
