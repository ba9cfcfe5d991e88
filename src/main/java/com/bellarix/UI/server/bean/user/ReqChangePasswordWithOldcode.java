/*
 * Holds the old and new password exactly as passed to the constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqChangePasswordWithOldcode {
	public String oldpass;
	public String newpass;

	public ReqChangePasswordWithOldcode(String oldpass, String newpass) {
		this.oldpass = oldpass;
		this.newpass = newpass;
	}
}
