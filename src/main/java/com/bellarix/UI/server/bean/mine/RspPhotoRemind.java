/*
 * A list of PhotoRemindData entries held under the field arr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.ArrayList;

public class RspPhotoRemind {
	public ArrayList<PhotoRemindData> arr;
}
