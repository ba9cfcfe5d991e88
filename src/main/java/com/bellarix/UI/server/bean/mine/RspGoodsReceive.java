/*
 * Delivery addresses, as GoodsReceiveData entries, under the list field arr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.ArrayList;

public class RspGoodsReceive {
	public ArrayList<GoodsReceiveData> arr;
}
