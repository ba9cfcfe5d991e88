package com.bellarix.UI.server.bean.mine;

/**
 * Joins a baby by its invitation code (cmdcode 2).
 */
public class ReqInviteCode {
	public String requestcode;

	public ReqInviteCode(String requestcode) {
		this.requestcode = requestcode;
	}
}
