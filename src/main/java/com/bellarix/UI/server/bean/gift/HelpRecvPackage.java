package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

/**
 * Reply to cmdcode 42: the help entries.
 */
public class HelpRecvPackage {
    public ArrayList<HelpData> helpdata;

    public static class HelpData {
        public String title;
        public String content;
    }
}
