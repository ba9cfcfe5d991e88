package com.bellarix.UI.server.bean.user;

/**
 * The account a login was made with, kept with the saved login reply for the next start.
 */
public class UserData {
	public String username;
	public String password;

	public UserData(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
