/*
 * Describes where a new post goes: dtype picks baby, class or school space, and the matching id
 * and name come from the caller or from a BaobaoData. Being Serializable, it can be passed through
 * Java serialization.
 */
package com.bellarix.UI.server.bean.feeds;

import com.bellarix.UI.server.bean.user.BaobaoData;

import java.io.Serializable;

public class PostToParam implements Serializable{
	private static final long serialVersionUID = -3409472189751954047L;
	
	public int dtype;
	public int bbId;
	public int classId;
	public int schoolId;
	
	public String bbName;
	public String className;
	public String schoolName;
	
	public boolean isGallery;
	public PostToParam(boolean isGallery){
	    this.isGallery = isGallery;
	}
    public PostToParam(int dtype, int bbId, int classId, int schoolId, boolean isgallery){
    	this.isGallery = isgallery;
    	this.dtype = dtype;
        this.bbId = bbId;
        this.classId = classId;
        this.schoolId = schoolId;
    }
	
	/**
	 * With null data the ids stay 0 and the names null, while dtype and isGallery are still set.
	 */
	public PostToParam(int dtype, BaobaoData data, boolean isGallery){
	    this.dtype = dtype;
	    this.isGallery = isGallery;
	    if(data != null ){
	        this.bbId = data.uid;
	        this.classId = data.classuid;
	        this.schoolId = data.schooluid;
	        this.bbName = data.realname;
	        this.className = data.classname;
	        this.schoolName = data.schoolname;
	    }
	}
	
	/**
	 * Accepts only the three Feeds.DTYPE values, so the dtype of 0 left by the one-argument
	 * constructor fails.
	 */
	public boolean isValid(){
	    if(dtype == Feeds.DTYPE_BB || dtype == Feeds.DTYPE_CLASS || dtype == Feeds.DTYPE_SCHOOL){
	        return true;
	    }
	    return false;
	}
}
