package com.bellarix.UI.dao.model;

// In the form greenDAO's generator (2.1.0) writes its entities; NoticeBeanDao maps it.
/**
 * Entity mapped to table "NOTICE_BEAN": one cached notice. json holds the whole NoticeInfo;
 * type is its tstype and createTime its dateline (seconds), which the list queries sort on.
 */
public class NoticeBean {

    private Long id;
    private Integer type;
    private Long createTime;
    private String json;

    public NoticeBean() {
    }

    public NoticeBean(Long id) {
        this.id = id;
    }

    public NoticeBean(Long id, Integer type, Long createTime, String json) {
        this.id = id;
        this.type = type;
        this.createTime = createTime;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
