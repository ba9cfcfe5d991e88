/*
 * Request holding only a class id, set by its single constructor.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqPhotoRemind {
	public int classid;

	public ReqPhotoRemind(int classid) {
		this.classid = classid;
	}
}
