package com.bellarix.UI.dao.model;

// In the form greenDAO's generator (2.1.0) writes its entities; TaskBeanDao maps it.
/**
 * Entity mapped to table "TASK_BEAN": one stored background task (see cache.TaskBase). The id is
 * the task's own (negative, time based), updateTime is in seconds and content is the task's JSON.
 */
public class TaskBean {

    private Long id;
    private Integer type;
    private Integer status;
    private Integer updateTime;
    private String content;
    private String message;

    public TaskBean() {
    }

    public TaskBean(Long id) {
        this.id = id;
    }

    public TaskBean(Long id, Integer type, Integer status, Integer updateTime, String content, String message) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.updateTime = updateTime;
        this.content = content;
        this.message = message;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
