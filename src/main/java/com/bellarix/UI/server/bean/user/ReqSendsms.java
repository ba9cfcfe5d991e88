/*
 * A phone number with a request code, both stored as passed in.
 */
package com.bellarix.UI.server.bean.user;

public class ReqSendsms {
	public String phone;
	public String requestcode;

	public ReqSendsms(String phone, String requestcode) {
		this.phone = phone;
		this.requestcode = requestcode;
	}
}
