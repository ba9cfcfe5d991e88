/*
 * Event bundling a status code, title, content text and type integer, all public fields filled by
 * the one constructor.
 */
package com.bellarix.UI.event;

public class StatusEvent {
    public int status;
    public String title;
    public String content;
    public int type;

    public StatusEvent(int status, String title, String content, int type) {
        this.status = status;
        this.title = title;
        this.content = content;
        this.type = type;
    }
}
