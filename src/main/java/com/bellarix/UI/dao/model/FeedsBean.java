package com.bellarix.UI.dao.model;

// In the form greenDAO's generator (2.1.0) writes its entities; FeedsBeanDao maps it.
/**
 * Entity mapped to table "FEEDS_BEAN": one cached feed. content holds the whole Feeds as JSON;
 * the other columns are what the list queries filter and sort on (photoTime = graphtime, seconds).
 */
public class FeedsBean {

    /** Not-null value. */
    private String guid;
    private Integer dtype;
    private Long bbId;
    private Long classId;
    private Long schoolId;
    private Long photoTime;
    private String content;

    public FeedsBean() {
    }

    public FeedsBean(String guid) {
        this.guid = guid;
    }

    public FeedsBean(String guid, Integer dtype, Long bbId, Long classId, Long schoolId, Long photoTime, String content) {
        this.guid = guid;
        this.dtype = dtype;
        this.bbId = bbId;
        this.classId = classId;
        this.schoolId = schoolId;
        this.photoTime = photoTime;
        this.content = content;
    }

    /** Not-null value. */
    public String getGuid() {
        return guid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Integer getDtype() {
        return dtype;
    }

    public void setDtype(Integer dtype) {
        this.dtype = dtype;
    }

    public Long getBbId() {
        return bbId;
    }

    public void setBbId(Long bbId) {
        this.bbId = bbId;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public Long getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(Long photoTime) {
        this.photoTime = photoTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
