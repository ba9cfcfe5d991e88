/*
 * Reply holding a single string, requestcode, and no other fields.
 */
package com.bellarix.UI.server.bean.user;

public class RspGetrequestcode {
	public String requestcode;
}
