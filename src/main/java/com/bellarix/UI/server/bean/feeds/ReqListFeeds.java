/*
 * Parameters for paging through a feed list, with equals and hashCode that treat two requests as
 * the same list when dtype and the id it selects match, ignoring the paging fields.
 */
package com.bellarix.UI.server.bean.feeds;

public class ReqListFeeds {

	public static final int LIST_LATEST = 0;
	public static final int LIST_NEWER = 1;
	public static final int LIST_OLDER = 2;
	
	public static final String URL = "mod=member&ac=dynamic_list&cmdcode=14";
	public static final String URL_LIST_DELETED = "mod=member&ac=dynamic_del_list&cmdcode=46";
	
	public int dtype; 
	public int type; // 请求的类型 0, 刷新最新的，１下拉刷新较新的，２上拉获取最旧的
	public long baobaouid; // 大于0并且当dtype =1时 表示宝宝唯一id
	public long classuid; // 大于0并且当dtype =2时 表示班级唯一id
	public long schoolid; // 大于0并且当dtype =3时 表示幼儿园唯一id
	public long dateline; // 表示请求的纪录的时间
	public long dbdateline; // 本地最新的一条记录
	public String guid;
	
	public ReqListFeeds(int dtype, int type, long baobaouid, long classuid, long schoolid,
			long dateline,long dbdateline, String guid) {
		this.dtype = dtype;
		this.type = type;
		this.baobaouid = baobaouid;
		this.classuid = classuid;
		this.schoolid = schoolid;
		this.dateline = dateline;
		this.dbdateline = dbdateline;
		this.guid = guid;
	}
	public int hashCode() {
	    // Built from what equals compares: dtype and the id it selects.
	    return dtype * 31 + (int) (dtype == Feeds.DTYPE_BB ? baobaouid : dtype == Feeds.DTYPE_CLASS ? classuid : dtype == Feeds.DTYPE_SCHOOL ? schoolid : 0);
	}
	
	/**
	 * Only the id matching dtype is compared, so requests for class 7 with different datelines,
	 * types or guids are equal; with a dtype outside 1 to 3, any two with the same dtype are
	 * equal. hashCode for class 7 is 2*31+7 = 69.
	 */
	public boolean equals(Object o){
		if(this == o) return true;
		if(o == null || ! (o instanceof ReqListFeeds) ) return false;
		
		ReqListFeeds req = (ReqListFeeds)o;
		if(dtype != req.dtype){
			return false;
		}else if(dtype == Feeds.DTYPE_BB){
			return baobaouid == req.baobaouid;
		}else if(dtype == Feeds.DTYPE_CLASS){
			return classuid == req.classuid;
		}else if(dtype == Feeds.DTYPE_SCHOOL){
			return schoolid == req.schoolid;
		}
		return true;
	}
}
