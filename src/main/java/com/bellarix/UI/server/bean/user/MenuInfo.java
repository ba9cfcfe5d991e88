package com.bellarix.UI.server.bean.user;

/**
 * A menu entry of a web page shown in ActivityWebBrowser (read from the page as JSON).
 */
public class MenuInfo {
	public String type; // "url"
	public String title;
	public String action;
}
