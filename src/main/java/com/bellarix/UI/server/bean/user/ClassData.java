/*
 * A class's id and name, the entry type of RspLogin.classdata.
 */
package com.bellarix.UI.server.bean.user;

public class ClassData {
	public int classid;
	public String classname;
}
