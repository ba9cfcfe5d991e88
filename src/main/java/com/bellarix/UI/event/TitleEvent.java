/*
 * Event wrapping a title string fixed at construction and exposed only through getTitle.
 */
package com.bellarix.UI.event;

/**
 * 菜单标题事件
 */
public class TitleEvent {

    private String title;

    public TitleEvent(String title) {
        super();
        this.title = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

}
