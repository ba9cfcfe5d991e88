/*
 * A username and password pair, both stored unchanged by the constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqRegist {
	public String username;
	public String password;

	public ReqRegist(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
