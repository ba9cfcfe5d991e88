package com.bellarix.UI.server.bean.mine;

/**
 * A delivery address (cmdcode 50).
 */
public class GoodsReceiveData {
	public int id;
	public String rceive_name; // 收货人
	public String phone;
	public String yzbm; // 邮政编码
	public String area; // 地区
	public String address; // 详细地址
}
