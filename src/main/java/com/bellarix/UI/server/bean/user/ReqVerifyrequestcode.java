/*
 * Request holding one request code, set by its only constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqVerifyrequestcode {
	public String requestcode;

	public ReqVerifyrequestcode(String requestcode) {
		this.requestcode = requestcode;
	}
}
