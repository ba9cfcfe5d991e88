/*
 * Carries the query string and one baobaouid for the invitation code request.
 */
package com.bellarix.UI.server.bean.user;

public class ReqGetrequestcode {
	public static final String URL = "mod=member&ac=getinvitationcode&cmdcode=33";
	public int baobaouid;

	public ReqGetrequestcode(int baobaouid) {
		this.baobaouid = baobaouid;
	}

}
