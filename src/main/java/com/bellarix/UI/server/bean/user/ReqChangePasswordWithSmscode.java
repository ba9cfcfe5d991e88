/*
 * Holds phone, SMS code and the new password twice, each stored as passed; the constructor does
 * not compare newpass with confirmpass.
 */
package com.bellarix.UI.server.bean.user;

public class ReqChangePasswordWithSmscode {
	public String phone;
	public String smscode;
	public String newpass;
	public String confirmpass;

	public ReqChangePasswordWithSmscode(String phone, String smscode, String newpass,
			String confirmpass) {
		this.phone = phone;
		this.smscode = smscode;
		this.newpass = newpass;
		this.confirmpass = confirmpass;
	}
}
