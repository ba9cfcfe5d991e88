/*
 * Lists the first class's children with their photo-taking reminders, fetched from MineApi into a
 * list whose loading, content, empty and error states are switched by a PageStateHelper. Each row
 * shows the child's avatar and name and, when the service is open, a reminder sentence with its
 * count coloured red; tapping an unfinished child opens the feed post screen aimed at that child,
 * found by uid in the session's child list. A label counts unfinished pending posts, kept current
 * through FeedsEvent on the EventBus, which is registered in onCreate and released in onDestroy.
 * Both back routes post a SignalEvent before leaving.
 */
package com.dalberia.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.SignalEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.mine.PhotoRemindData;
import com.bellarix.UI.server.bean.mine.ReqPhotoRemind;
import com.bellarix.UI.server.bean.mine.RspPhotoRemind;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.FeedsTaskActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.DateUtil;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长记录（上传图片提醒）
 */
public class GrowthRecordActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private RecordAdapter adapter;
    private PageStateHelper loadingController;
    private HashMap<Long, Integer> uidIndexMap = new HashMap<Long, Integer>();
    private TextView postProgress;

    public static void start(Context context) {
        Intent intent = new Intent(context, GrowthRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.ui_growth_record);
        super.onCreate(savedInstanceState);
        // Registered before any view work and unregistered in onDestroy, so FeedsEvent refreshes
        // last for the activity's whole life.
        EventBus.getDefault().register(this);
        initViews();
        loadRemindData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        View loadingView = findViewById(R.id.loading_container);
        loadingController = new PageStateHelper(listView, loadingView, this, this);
        listView.setOnItemClickListener(this);
        postProgress = (TextView) findViewById(R.id.post_progress);
        // The count is shown once at start; FeedsEvent and label clicks refresh it later.
        updatePostProgress();
        postProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the pending-task screen, then recounts at once without waiting for an
                // event.
                FeedsTaskActivity.start(GrowthRecordActivity.this);
                updatePostProgress();
            }
        });
    }

    /**
     * classId falls back to 0 without a session or classdata, or with an empty classdata array.
     * A null error with an empty or null list shows the empty state, and any error shows the
     * failed state.
     */
    private void loadRemindData() {
        int classId = 0;
        if (UserSession.session != null && UserSession.session.classdata != null
                && UserSession.session.classdata.length > 0) {
            classId = UserSession.session.classdata[0].classid;
        }
        // Unlike the archives screen, this runs only from onCreate and the reload button, not on
        // resume.
        loadingController.showState(PageStateHelper.STATE_LOADING);
        MineApi.getPhotoRemind(new ReqPhotoRemind(classId), new ResponseCallback<RspPhotoRemind>() {
            public void onResponse(RspPhotoRemind response, ServerError2 error) {
                // Response fields are read only after the null error check.
                if (error == null && response.arr != null && !response.arr.isEmpty()) {
                    loadingController.showState(PageStateHelper.STATE_CONTENT);
                    adapter.setItems(response.arr);
                } else {
                    if (error != null) {
                        loadingController.showState(PageStateHelper.STATE_ERROR);
                    } else {
                        loadingController.showState(PageStateHelper.STATE_EMPTY);
                    }
                }
            }

        });
    }

    /**
     * Linear scan of the session's child list by uid; null when there is no session, no list or no
     * match, which makes a row tap do nothing.
     */
    private BaobaoData findBaobao(long uid) {
        if (UserSession.session == null || UserSession.session.baobaodata == null) {
            return null;
        }
        for (BaobaoData item : UserSession.session.baobaodata) {
            if (item.uid == uid) {
                return item;
            }
        }
        return null;
    }

    /**
     * EventBus calls this on the main thread for each FeedsEvent posted.
     */
    public void onEventMainThread(FeedsEvent event) {
        if (event != null) {
            updatePostProgress();
        }
    }

    /**
     * Counts pending feeds whose taskStatus is not STATUS_FINISHED; with none, e.g. every pending
     * feed already finished or the list empty, the label is hidden instead of showing 0.
     */
    private void updatePostProgress() {
        int unfinishedCount = 0;
        for (Feeds feeds : FeedsApi.getAllPendingFeeds()) {
            if (feeds.taskStatus != TaskBase.STATUS_FINISHED) {
                unfinishedCount++;
            }
        }
        if (unfinishedCount == 0) {
            postProgress.setVisibility(View.GONE);
        } else {
            postProgress.setVisibility(View.VISIBLE);
            postProgress.setText(getString(R.string.post_feeds_progress, unfinishedCount));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_photo_remind;
    }

    /**
     * Posts the same SignalEvent as the hardware back key, then closes.
     */
    @Override
    protected void onBackClick() {
        EventBus.getDefault().post(new SignalEvent());
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key posts; super still receives every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.getDefault().post(new SignalEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches the five row views, looked up once per inflated row.
     */
    static class RecordViewHolder {
        ImageView icon;
        TextView nameText;
        ImageView photographIcon;
        TextView infoText;
        ImageView setIcon;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadRemindData();
        }
    }

    private class RecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<PhotoRemindData> items;

        public RecordAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<PhotoRemindData>();
        }

        public ArrayList<PhotoRemindData> getItems() {
            return items;
        }

        /**
         * Replaces the rows with a copy of the given list and redraws.
         */
        public void setItems(List<PhotoRemindData> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.ui_growth_record_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.photographIcon = (ImageView) convertView.findViewById(R.id.iv_photograph);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
                holder.setIcon = (ImageView) convertView.findViewById(R.id.iv_set);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            PhotoRemindData item = (PhotoRemindData) getItem(position);
            // avatar is a URL here, loaded asynchronously by Universal Image Loader with the
            // shared avatar options.
            ImageLoader.getInstance().displayImage(item.avatar, holder.icon, ImageOptions.avatarOptions);
            holder.nameText.setText(item.baobaoname);
            String info = "";
            // start and end bound the number inside info so only it is coloured red.
            if (item.qzkbz == 1) {// 开通服务

                int start = 0;
                int end = 0;

                if (item.finished == 1) {// 已帮助宝宝拍完
                    info = String.format("已帮宝宝拍完 %d 张照片", item.pic_num2);
                    // '已帮宝宝拍完 ' is 7 chars, so the number starts at 7; e.g. pic_num2 = 12 gives
                    // end 9 and colours '12'.
                    start = 7;
                    end = start + String.valueOf(item.pic_num2).length();
                } else {
                    if (item.flag == 1) {// 今日还有图片
                        info = String.format("今日还有 %d 张照片待拍哦~", item.pic_num3);
                        // '今日还有 ' is 5 chars, so start is 5; pic_num3 = 3 colours index 5 to 6.
                        start = 5;
                        end = start + String.valueOf(item.pic_num3).length();
                    } else {
                        // dateline is in seconds and is scaled to milliseconds for formatting.
                        info = String.format("%s还有 %d 张照片待拍哦~",
                                DateUtil.format(item.dateline * 1000L, "yyyy-MM-dd"), item.pic_num3);
                        // The yyyy-MM-dd date is 10 chars and '还有 ' adds 3 more, giving 13;
                        // pic_num3 = 25 colours 13 to 15. Changing the pattern or the text means
                        // changing these offsets.
                        start = 13;
                        end = start + String.valueOf(item.pic_num3).length();
                    }
                }
                // The camera icon marks rows that still need photos, matching the click rule in
                // onItemClick.
                holder.photographIcon.setVisibility(item.finished == 0 ? View.VISIBLE : View.GONE);
                SpannableString styledInfo = new SpannableString(info);
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either end of the range is not
                // coloured.
                styledInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.infoText.setText(styledInfo);
            } else {// 未开通服务
                // Rows without the service get plain text and no icon, since a recycled view may
                // still show the icon from an earlier row.
                holder.photographIcon.setVisibility(View.GONE);
                info = "暂未开通成长书服务";
                holder.infoText.setText(info);
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        PhotoRemindData item = (PhotoRemindData) adapter.getItem(position);
        BaobaoData currentBaobao = findBaobao(item.uid);
        // Finished rows and children missing from the session do nothing; otherwise the post
        // screen opens with DTYPE_BB for this child.
        if (item.finished == 0 && currentBaobao != null) {
            FeedsPostActivity.start(this, new PostToParam(Feeds.DTYPE_BB, currentBaobao, false));
        }
    }

}
