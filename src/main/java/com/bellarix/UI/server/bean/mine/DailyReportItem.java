/*
 * Plain holder of a name, an icon id and a URL.
 */
package com.bellarix.UI.server.bean.mine;

public class DailyReportItem {
    public String name;
    public int iconId;
    public String url;
}
