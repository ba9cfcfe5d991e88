package com.bellarix.UI.server.bean.mine;

/**
 * The delivery address: asked for with no fields (cmdcode 50), added (51) or changed by id (52).
 * The field names are those of GoodsReceiveData.
 */
public class ReqGoodsReceive {
	public int id;
	public String rceive_name;
	public String phone;
	public String yzbm;
	public String area;
	public String address;

	public ReqGoodsReceive() {

	}

	public ReqGoodsReceive(String name, String phone, String postcode, String area, String address) {
		this.rceive_name = name;
		this.phone = phone;
		this.yzbm = postcode;
		this.area = area;
		this.address = address;
	}
}
