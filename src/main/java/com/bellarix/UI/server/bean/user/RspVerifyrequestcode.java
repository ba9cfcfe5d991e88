/*
 * Reply holding a single string field, nickname, and nothing else.
 */
package com.bellarix.UI.server.bean.user;

public class RspVerifyrequestcode {
	public String nickname;
}
