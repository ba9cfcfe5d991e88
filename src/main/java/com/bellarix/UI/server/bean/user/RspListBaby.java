/*
 * The baby list: an array of BaobaoData held under the field arr.
 */
package com.bellarix.UI.server.bean.user;

public class RspListBaby {
	public BaobaoData[] arr;
}
