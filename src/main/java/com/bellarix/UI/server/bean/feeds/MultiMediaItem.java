package com.bellarix.UI.server.bean.feeds;

import android.net.Uri;
import android.text.TextUtils;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.ui.feeds.image.ImageBean;

import java.io.File;

/**
 * One photo of a feed (Feeds.attachinfo). A photo being posted has only its local path; once
 * uploaded (FeedsCacheItem) url holds its key on the image host (UserSession.getQnDns()), or a
 * whole address.
 */
public class MultiMediaItem {
    public String url; // 图片地址（七牛key）
    public String path; // 本地路径，上传前
    public long graphtime; // 拍摄时间（秒）

    public MultiMediaItem() {
    }

    public MultiMediaItem(ImageBean image) {
        this.path = image.getPath();
        this.graphtime = image.getDateTaken();
    }

    /**
     * The address to show: the local file until the photo is uploaded, else the image host plus
     * the key (a url that is already an address is kept).
     */
    public String genUrl() {
        if (TextUtils.isEmpty(url)) {
            return TextUtils.isEmpty(path) ? "" : Uri.fromFile(new File(path)).toString();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String host = UserSession.getQnDns();
        if (!host.endsWith("/") && !url.startsWith("/")) {
            host = host + "/";
        }
        return host + url;
    }

    /**
     * The address of a w x h thumbnail, cut from the middle (the image host's imageView2 mode 1);
     * a local file is given whole.
     */
    public String genUrl(int w, int h) {
        if (TextUtils.isEmpty(url)) {
            return genUrl();
        }
        return String.format("%s?imageView2/1/w/%d/h/%d", genUrl(), w, h);
    }
}
