/*
 * Lists locally stored feed posting tasks with their status and offers actions for each status in
 * a dialog. loadTasks reads pending feeds from FeedsApi, switches PageStateHelper between loading,
 * empty and content, and hands the list to TaskListAdapter. It runs at creation, on the reload
 * button, after a record is deleted, and on each FeedsEvent received while the activity is
 * registered with EventBus, from onCreate to onDestroy. Tapping a row picks one of three option
 * arrays by taskStatus, and the chosen dialog index selects viewing, resending, cancelling or
 * deleting the task.
 */
package com.bellarix.UI.ui.feeds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.cache.FeedsCacheItem;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeedsTaskActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TaskListAdapter adapter;
    private PageStateHelper stateHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedsTaskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friends);

        super.onCreate(savedInstanceState);

        // initViews must run before loadTasks, which reads adapter and stateHelper.
        initViews();
        loadTasks();

        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no FeedsEvent reaches the activity while it
        // is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any non-null FeedsEvent reloads the whole list, and its content is not read. The
     * onEventMainThread name makes EventBus deliver on the main thread, so views can be touched
     * here.
     */
    public void onEventMainThread(FeedsEvent event) {
        if (adapter != null && event != null) {
            loadTasks();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        View loadingContainer = findViewById(R.id.loading_container);
        // this is handed to the helper, and onClick below reloads when the btn_reload click
        // arrives.
        stateHelper = new PageStateHelper(listView, loadingContainer, this, this);
    }

    private void loadTasks() {
        // Only an empty list switches to STATE_LOADING first. A filled list stays as it is until the
        // result is known.
        if (adapter.getCount() == 0)
            stateHelper.showState(PageStateHelper.STATE_LOADING);

        // A direct call on the calling thread. The returned list is copied into the adapter, not
        // kept.
        ArrayList<Feeds> taskFeeds = FeedsApi.getAllPendingFeeds();
        // A null or empty result sets STATE_EMPTY without clearing the adapter, so rows from an
        // earlier load remain in it.
        if (taskFeeds == null || taskFeeds.isEmpty()) {
            stateHelper.showState(PageStateHelper.STATE_EMPTY);

        } else {
            stateHelper.showState(PageStateHelper.STATE_CONTENT);
            adapter.setTasks(taskFeeds);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.post_history;
    }

    /**
     * Item order must match the switch cases in onItemClick. Index 0 is the view action in all
     * three arrays, and later indexes pick the status-specific actions.
     */
    private String[] progressOptions = new String[]{"查看", "取消上传"};
    private String[] failedOptions = new String[]{"查看", "重发", "取消上传"};
    private String[] successOptions = new String[]{"查看", "删除记录"};


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the list view, which has no header rows added, so it
        // indexes the adapter's list directly.
        final Feeds feeds = adapter.getTask(position);
        // STATUS_FINISHED gets successOptions, STATUS_FAILED failedOptions, and any other status
        // gets progressOptions. getView uses the same split for the row label and colour.
        if (feeds.taskStatus == TaskBase.STATUS_FINISHED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作");
            builder.setItems(successOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Finished tasks open by guid, while the other two dialogs open the
                            // task by localid.
                            FeedsDetailActivity.startWithFeedsId(FeedsTaskActivity.this, feeds.guid);
                            break;
                        case 1:
                            // Deletes the stored record built from localid, then reloads so the
                            // list reflects the deletion.
                            LocalDatabase.getInstance().deleteTask(new TaskBase(feeds.localid).toBean(), false);

                            loadTasks();
                            break;
                        default:
                            break;
                    }
                }
            });

            final AlertDialog dialog = builder.create();
            // Tapping outside the dialog dismisses it without running any action.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else if (feeds.taskStatus == TaskBase.STATUS_FAILED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作");
            builder.setItems(failedOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            FeedsDetailActivity.startWithTaskId(FeedsTaskActivity.this, feeds.localid);
                            break;
                        case 1:
                            // Re-enqueues the same Feeds object. No reload happens here, so the
                            // row's status changes only when a later load, such as one on a
                            // FeedsEvent, reads it again.
                            FeedsApi.enqueueFeeds(feeds);
                            break;
                        case 2:
                            // Loads the stored task by localid and ends it as STATUS_CANCELLED. A null
                            // result is skipped. The cast assumes the stored task is a
                            // FeedsCacheItem.
                            FeedsCacheItem theTask = (FeedsCacheItem) TaskBase.create(LocalDatabase.getInstance().loadTask(feeds.localid));
                            if (theTask != null) {
                                theTask.finish(TaskBase.STATUS_CANCELLED, "");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作");
            builder.setItems(progressOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            FeedsDetailActivity.startWithTaskId(FeedsTaskActivity.this, feeds.localid);
                            break;
                        case 1:
                            // Same cancel path as index 2 of the failed-task dialog.
                            FeedsCacheItem theTask = (FeedsCacheItem) TaskBase.create(LocalDatabase.getInstance().loadTask(feeds.localid));
                            if (theTask != null) {
                                theTask.finish(TaskBase.STATUS_CANCELLED, "");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadTasks();
        }
    }

    /**
     * Row view holder kept in each row's tag, so recycled rows skip findViewById.
     */
    static class TaskItemHolder {
        ImageView logo;
        TextView content;
        TextView progress;
    }

    /**
     * Holds its own list. The three colours are resolved once in the constructor and reused for
     * every row.
     */
    private class TaskListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int colorSubtext;
        private int colorFailed;
        private int colorSuccess;
        private ArrayList<Feeds> tasks;

        public TaskListAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            colorSubtext = context.getResources().getColor(R.color.text_sub);
            colorFailed = context.getResources().getColor(R.color.red);
            colorSuccess = context.getResources().getColor(R.color.text_green);

            tasks = new ArrayList<Feeds>();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        /**
         * Copies the references into the adapter's own list, so later changes to the caller's list
         * do not affect it. notifyDataSetChanged then redraws the list.
         */
        public void setTasks(ArrayList<Feeds> tasks) {
            this.tasks.clear();
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }

        public Feeds getTask(int position) {
            return tasks.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTask(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with a task across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskItemHolder holder;
            if (convertView == null) {
                holder = new TaskItemHolder();
                convertView = inflater.inflate(R.layout.item_task_post, parent, false);
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.progress = (TextView) convertView.findViewById(R.id.progress);

                convertView.setTag(holder);
            } else
                holder = (TaskItemHolder) convertView.getTag();

            Feeds task = getTask(position);
            // Both branches set visibility because rows are recycled; otherwise a row that once
            // showed a thumbnail would keep it for a task with no attachments. Only the first
            // attachment is shown.
            if (task.attachinfo != null && task.attachinfo.size() > 0) {
                holder.logo.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(task.attachinfo.get(0).genUrl(), holder.logo, ImageOptions.thumbnailOptions);
            } else {
                holder.logo.setVisibility(View.GONE);
            }
            holder.content.setText(task.content);

            // Same three-way status split as onItemClick. For example, STATUS_FAILED gives the
            // post_failed text in colorFailed.
            if (task.taskStatus == TaskBase.STATUS_FINISHED) {
                holder.progress.setText(R.string.post_success);
                holder.progress.setTextColor(colorSuccess);

            } else if (task.taskStatus == TaskBase.STATUS_FAILED) {
                holder.progress.setText(R.string.post_failed);
                holder.progress.setTextColor(colorFailed);

            } else {
                holder.progress.setText(R.string.post_progress);
                holder.progress.setTextColor(colorSubtext);
            }

            return convertView;
        }
    }
}
