/*
 * Reply holding a list of CommentInfo under the field commentarr.
 */
package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

public class RspListComment {
    public ArrayList<CommentInfo> commentarr;
}
