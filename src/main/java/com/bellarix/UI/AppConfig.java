/*
 * Holds app-wide constants: channel and app name, debug and log switches, distance and accuracy
 * limits, server addresses, list operation codes, a relation-name table and display metrics. The
 * display values are read once, while the class initializes, from the application instance's
 * resources, so that instance must exist first. Java inlines the literal constants, so reading
 * them does not initialize the class. Reading a metric or relationNames, or calling getBbqUrl,
 * does initialize it.
 */
package com.bellarix.UI;

public class AppConfig {
    public static final String channel = "offical";
    public static final String appName = "XLTBGApp";
    public static final boolean debugMode = true;
    public static final boolean logEnabled = true;
    public static final float maxDistance = 10000f;
    public static final float maxAccuracy = 100000000f;
    /**
     * 软件官方主页
     */
    public static final String homeUrl = "http://www.schoolapp.example/";
    /**
     * 软件官方主域名
     */
    public static final String domain = "www.schoolapp.example/";
    public static final String bbqUrl = "http://www.schoolapp.example/bbq.php";

    /**
     * Returns the same literal as bbqUrl but does not read that field, so a change to one needs
     * the same change to the other.
     */
    public static String getBbqUrl() {
        return "http://www.schoolapp.example/bbq.php";
    }

    /**
     * notice列表操作
     */
    public static final int CODE_OP_NOTICE = 1020;
    /**
     * feeds列表操作
     */
    public static final int CODE_OP_FEEDS = 1021;
    /**
     * 评论列表操作
     */
    public static final int CODE_OP_COMMENT = 1022;
    public static final String debugLabel = "show debug";
    /**
     * 缩放密度
     */
    public static final float screenDensity = XltbgApplication.getInstance().getResources().getDisplayMetrics().density;
    /**
     * Unlike screenDensity, this value includes the user's font-size setting, so it suits sp
     * conversions. It is captured once and keeps its class-load value even if that setting changes
     * later.
     */
    public static final float scaledDensity = XltbgApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
    /**
     * 手机屏幕像素宽度
     */
    public static final int screenWidth = XltbgApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    /**
     * 手机屏幕像素高度
     */
    public static final int screenHeight = XltbgApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    /**
     * 支持的关系与名称
     */
    public static String[] relationNames = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "舅舅", "姑妈", "姐姐", "哥哥", "叔叔"};
}
