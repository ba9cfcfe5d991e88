/*
 * Base for persistent background tasks, each with an id, type, status, retry count and JSON
 * content that toBean turns into a TaskBean row saved through LocalDatabase. A worker calls
 * execute, which marks the task running and saves it; the subclass then sends its request and ends
 * with finish or handleError. handleError either hands the task to TaskScheduler for a delayed
 * retry or finishes it as failed. finish removes the task from the scheduler's queue before saving
 * its row, or deleting it when cancelled, and compareTo orders tasks in the priority queue.
 */
package com.bellarix.UI.server.cache;

import com.google.gson.Gson;
import com.bellarix.UI.dao.model.TaskBean;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.util.Logger;

public class TaskBase implements Comparable<Object> {  
    public final static int TYPE_FEEDS = 1;
	public final static int TYPE_COMMENT = 2;
	
	//任务优先级（自定义）
	public enum Priority {
	    LOW,
	    NORMAL,
	    HIGH,
	    IMMEDIATE
	}
		
	//待执行或正在执行。
	public final static int STATUS_PENDING = 1;            
	//执行中
    public final static int STATUS_RUNNING = 2;
	//重试达到上限、无法执行
    public final static int STATUS_FAILED = 3;    
    //用户通过接口手动取消
    public final static int STATUS_CANCELLED = 4;         
    //完成
    public final static int STATUS_FINISHED = 5;       
	
    //重试次数
    public final static int MAX_RETRIES = 2;  
  //重试间隔
    public final static int RETRY_DELAY_MS = 10000;          
	
    protected static Gson gson = new Gson();                  //gson解析器对象
    
	//任务唯一标识
	public Long id;
	//任务类型
	public Integer type;       
	//任务状态
	public volatile Integer status;
	//重试次数
	public Integer retryCount;
	//更新时间
	private Integer updateTime;
	//重试时间
	public Long retryTime;
	//服务器返回的错误信息
	public String message;
	//对应数据库的json字段
	public String content;        

    public int compareTo(Object o) {
       return compareByPriority((TaskBase)o);
    }

    /**
     * A negative id is kept as given, while zero or a positive value gets a new negative id from
     * TaskScheduler.nextTaskId; both paths start the task pending with no retries.
     */
    public TaskBase(long id) {
        if (id < 0) {
            this.id = id;
            this.status = STATUS_PENDING;
            this.retryCount = 0;
        } else {
            this.id = TaskScheduler.nextTaskId();
            this.status = STATUS_PENDING;
            this.retryCount = 0;
        }
    }
    
    public TaskBase(TaskBean tb){
    	this.id = tb.getId();
    	this.type = tb.getType();
    	this.status = tb.getStatus();
    	this.message = tb.getMessage();
    	// Restored tasks start with one retry already counted, leaving one more before MAX_RETRIES.
    	this.retryCount = 1;
    	this.retryTime = 0l;
    	setContent(tb.getContent());
    }
    
    //序列化任务属性
    public TaskBean toBean(){
    	// updateTime is the current time in whole seconds, and content comes from getContent so
    	// that subclasses serialize their own data.
    	return new TaskBean(this.id, this.type, this.status,
                (int) (System.currentTimeMillis() / 1000), getContent(), this.message);   	
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }
    
    public void setContent(String s){
    	this.content = s;
    }
    
    //反序列化任务属性
    public String getContent(){
    	return this.content;
    }

    public void execute() {
    	Logger.debug(Thread.currentThread().getName()+" on onExcute:"+ this.toString());
    	// Status is set before the async save so that the stored row reads RUNNING.
    	this.status = TaskBase.STATUS_RUNNING;
    	LocalDatabase.getInstance().saveTaskAsync(toBean());
    }

    /**
     * finish TaskBase with status(TaskBase.STATUS_FINISHED or TaskBase.STATUS_FAILED or TaskBase.STATUS_CANCELLED)
     */
    public void finish(int finishStatus,String failMessage) {

    	Logger.debug(Thread.currentThread().getName()+ " on onFinish:" + Long.toString(id) +" status:" + Integer.toString(finishStatus) +",message=" + failMessage);
    	this.status = finishStatus;
        this.message = failMessage;
        // The scheduler drops the id first, so later resubmit or retry calls for this task are
        // ignored. A cancelled task's row is deleted, and any other outcome is saved
        // synchronously.
        TaskScheduler.finish(this);
        if (finishStatus == TaskBase.STATUS_CANCELLED) {
            LocalDatabase.getInstance().deleteTask(toBean(), false);
        } else {
            LocalDatabase.getInstance().saveTask(toBean());
        }
    }
    
    public boolean isDone(){
    	return (this.status == TaskBase.STATUS_FAILED || this.status == TaskBase.STATUS_FINISHED || this.status == TaskBase.STATUS_CANCELLED);
    }
    
    public void cache() {
    	Logger.debug(Thread.currentThread().getName()+ " on onCache:" +Long.toString(this.id));
    	LocalDatabase.getInstance().saveTaskAsync(toBean());
    }

    public void resume() {
    	Logger.debug(Thread.currentThread().getName()+ " on onContinue:" +Long.toString(this.id));
        TaskScheduler.resume(this);
    }

    public void handleError(ServerError2 error) {
    	Logger.debug(Thread.currentThread().getName()+ " on onRetry:" +Long.toString(this.id));
        if (!isDone()) {
            // The retry delay grows with the count: the first retry is due 10,000 ms from now and
            // the second 20,000 ms. A third error, or any code other than 501-503, fails the task
            // with the server's message, and errors on a finished, failed or cancelled task are
            // ignored.
            if (error.isRetryable() && this.retryCount < MAX_RETRIES) {
                this.retryCount++;
                this.retryTime = System.currentTimeMillis() + (this.retryCount * RETRY_DELAY_MS);
                TaskScheduler.scheduleRetry(this);
            } else {
            	Logger.debug(Thread.currentThread().getName()+ " on onRetry STATUS_FAILED " + error.toString()+Long.toString(this.id));
                finish(TaskBase.STATUS_FAILED, error.getMessage());
            }
        }
    }

    public int compareByPriority(TaskBase another) {
        Priority priority = getPriority();
        Priority anotherPriority = another.getPriority();
        // With different priorities the higher ordinal sorts first, e.g. HIGH (2) against NORMAL
        // (1) gives 1 - 2 = -1. With the same priority the smaller id sorts first.
        return priority == anotherPriority ?
                (int) (this.id - another.id) :
                anotherPriority.ordinal() - priority.ordinal();
    }

    @Override
    public String toString() {
        return "TaskBase [id=" + id + ", type=" + type + ", status=" + status + ", retrys=" + retryCount+ ", updateTime=" + updateTime + ", reTryTime=" + retryTime + ", message=" + message + ", content=" + content + "]";
    }

    /**
     * Only TYPE_FEEDS gets a subclass; a comment or null type is rebuilt as a plain TaskBase.
     */
    public static TaskBase create(TaskBean tb) {
        if (tb == null) return null;
        if (tb.getType() != null) {
            switch (tb.getType()) {
                case TaskBase.TYPE_FEEDS:
                    return new FeedsCacheItem(tb);
            }
        }
        return new TaskBase(tb);
    }
}
