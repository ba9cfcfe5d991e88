/*
 * A username and password pair, stored unchanged by the constructor.
 */
package com.bellarix.UI.server.bean.user;

public class ReqLogin {
	public String username;
	public String password;

	public ReqLogin(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
