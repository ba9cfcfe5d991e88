package com.bellarix.UI.server.bean.user;

public class RspLogin {
	public UserInfo member;
	public BaobaoData[] baobaodata;
	public ClassData[] classdata;
	public SchoolData[] schooldata;
	/** Not sent by the server: set by UserSession.login before the reply is saved. */
	public UserData user_data;
	public String qntoken; // 七牛上传token
	public String qndns; // 七牛图片域名
	public String[] dynalabels; // 动态标签

	/** Never null: no labels give an empty array. */
	public String[] getDynaLabels() {
		return dynalabels != null ? dynalabels : new String[0];
	}
}
