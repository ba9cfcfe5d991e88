/*
 * Public fields only, with no constructor or logic, so every value is set by whatever code fills
 * the object.
 */
package com.bellarix.UI.server.bean.mine;

/**每日上报 照片任务进度
 *
 */
public class PhotoRemindData {
    public long uid;
    public long dateline;
    public String baobaoname;
    public String avatar;
    public int flag;
    public int finished;
    public int iprogressbar;
    public int qzkbz;
    public int pic_num1; //未发布的图片数量
    public int pic_num2; //已发布的图片数量
    public int pic_num3; //已使用原图的图片数量
}
