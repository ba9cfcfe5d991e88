/*
 * Queued task that posts a comment through RequestHelper and records the outcome through TaskBase.
 * A success stores the returned CommentInfo and finishes the task, and an error goes to
 * handleError for a retry or a failure. The comment is kept as Gson JSON in the task's content so
 * it can be stored in the local database.
 */
package com.bellarix.UI.server.cache;

import com.android.volley.Request;
import com.bellarix.UI.server.GsonRequest;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.CommentInfo;

public class CommentTask extends TaskBase {
    private CommentInfo comment;
	public CommentTask(CommentInfo comment){
		// Zero is not negative, so TaskBase assigns a fresh id from TaskScheduler.nextTaskId. The
		// type and comment are set before cache() so that the saved row holds them.
		super(0);
		this.comment = comment;
		this.type = TaskBase.TYPE_COMMENT;
		cache();
	}

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public void setContent(String s) {
        comment = gson.fromJson(s, CommentInfo.class);
    }

    @Override
    public String getContent(){
    	return gson.toJson(comment, CommentInfo.class);
    }
    
    
	@Override
	public void execute() {
		super.execute();
		
		RequestHelper.requestWithMethod(Request.Method.POST,"comment/create",CommentInfo.class, new GsonRequest.ResponseListener<CommentInfo>(){
			@Override
			public void onResult(CommentInfo result, ServerError2 error) {
				if(null!=error){
					handleError(error);
				}else{
					comment = result;
					finish(TaskBase.STATUS_FINISHED,"");
				}
			}
	        }, "");
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaskComment [comment=")
		      .append(comment)
			  .append(", id=")
			  .append(id)
			  .append(", type=")
			  .append(type)
			  .append(", status=")
			  .append(status)
			  .append(", retrys=")
			  .append(retryCount)
			  .append(", message=")
			  .append(message)
			  .append("]");
		return builder.toString();
	}


    
}
