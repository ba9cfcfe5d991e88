/*
 * Holds a reply's command code, message text and integer result, with no logic.
 */
package com.bellarix.UI.server.bean.mine;

public class RspPersonalInfo {
	public String cmdcode;
	public String msg;
	public int res;
}
