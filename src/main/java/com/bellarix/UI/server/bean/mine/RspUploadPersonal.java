/*
 * Reply holding a single string, avartar, the avatar of the upload.
 */
package com.bellarix.UI.server.bean.mine;

public class RspUploadPersonal {
	public String avartar; // 头像
}
