/*
 * Event holding one text string in a public field.
 */
package com.bellarix.UI.event;

/**
 * 当显示一个文字消息的时候触发的事件
 */
public class TextEvent {
    public String text;

    public TextEvent(String text) {
        super();
        this.text = text;
    }
}
