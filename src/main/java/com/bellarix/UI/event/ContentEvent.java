/*
 * Event wrapping one content string, fixed in the constructor and read only through getContent.
 */
package com.bellarix.UI.event;

/**
 * 菜单内容事件
 */
public class ContentEvent {

    private String content;

    public ContentEvent(String content) {
        super();
        this.content = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

}
