/*
 * Request holding one phone number, set by its only constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqGetSmscode {
	public String phone;

	public ReqGetSmscode(String phone) {
		this.phone = phone;
	}
}
