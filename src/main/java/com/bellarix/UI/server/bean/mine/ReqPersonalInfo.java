/*
 * Body for updating profile and relation details, with a second path for the personal-info
 * request.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqPersonalInfo {
	public static final String URL = "mod=member&ac=modinfo&cmdcode=7";
	
	public static final String URL_PERSONAL = "mod=member&ac=personal_info&cmdcode=40";
	
	public long uid;
	public String birthday;
	public String realname;
	public String gender;
	
	public long baobaouid;
	public int gx;
	public String gxname;
	public String nickname;
	
	public ReqPersonalInfo(){
		
	}
	
	/**
	 * Fills everything except uid, which stays 0 unless set afterwards; the no-argument form
	 * leaves every field at its default.
	 */
	public ReqPersonalInfo( String birthday, String realname, String gender, long baobaouid, int gx, String gxname, String nickname ){
		this.birthday = birthday;
		this.realname = realname;
		this.gender = gender;
		this.baobaouid = baobaouid;
		this.gx = gx;
		this.gxname = gxname;
		this.nickname = nickname;
	}
}
