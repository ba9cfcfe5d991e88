/*
 * Shows the daily-report list for the user's first class: it fetches the list from MineApi, drives
 * a PageStateHelper through loading, content, empty and error states, and fills a simple adapter
 * with icon and name rows. The report definitions are loaded into MineDataManager before each
 * fetch so a tapped row can be matched by name and opened in the in-app web browser with the class
 * id and today's date appended. The list reloads on every resume and from the reload button, and
 * both onBackClick and the hardware back key post a SignalEvent.
 */
package com.dalberia.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bellarix.UI.event.SignalEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.DailyReportItem;
import com.bellarix.UI.server.bean.mine.DailyReportMessageData;
import com.bellarix.UI.server.bean.mine.ReqDailyReportMessage;
import com.bellarix.UI.server.bean.mine.RspDailyReportMessage;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长档案
 */

public class GrowthArchivesActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private ArchivesAdapter adapter;
    private PageStateHelper loadingController;

    public static void start(Context context) {
        Intent intent = new Intent(context, GrowthArchivesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so it already exists when the base onCreate runs.
        setContentView(R.layout.ui_growth_archives);
        super.onCreate(savedInstanceState);
        initViews();
        loadReports();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new ArchivesAdapter(this);
        listView.setAdapter(adapter);
        View loadingView = findViewById(R.id.loading_container);
        loadingController = new PageStateHelper(listView, loadingView, this, this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Daily report list for the first class. classId falls back to 0 without a session or
     * classdata, or with an empty classdata array. initDailyReports runs first so onItemClick
     * can look reports up by name.
     */
    private void loadReports() {
        MineDataManager.getInstance().initDailyReports(this);
        int classId = 0;
        if (UserSession.session != null && UserSession.session.classdata != null
                && UserSession.session.classdata.length > 0) {
            classId = UserSession.session.classdata[0].classid;
        }
        // The loading state is shown before the request; the callback replaces it with one of the
        // other three states.
        loadingController.showState(PageStateHelper.STATE_LOADING);
        MineApi.getDayReport(new ReqDailyReportMessage(classId), new ResponseCallback<RspDailyReportMessage>() {

            public void onResponse(RspDailyReportMessage response, ServerError2 error) {
                // error is tested first, so response is only read when the call succeeded; the
                // content state needs a non-empty arrdata.
                if (error == null && response.arrdata != null && !response.arrdata.isEmpty()) {
                    loadingController.showState(PageStateHelper.STATE_CONTENT);
                    response.initDatas();
                    adapter.setItems(response.arrdata);
                } else {
                    // A failure shows the error state; success with no rows shows the empty state.
                    if (error != null) {
                        loadingController.showState(PageStateHelper.STATE_ERROR);
                    } else {
                        loadingController.showState(PageStateHelper.STATE_EMPTY);
                    }
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate.
        loadReports();
    }

    @Override
    protected int getTitleResId() {
        return R.string.daily_report_remind_name;
    }

    /**
     * Posts the same SignalEvent as the hardware back key before closing.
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
        // Only the first press of a held key posts, and the key still goes to super for the usual
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.getDefault().post(new SignalEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps its own list: setItems clears and copies, so the caller's list is not held and the old
     * rows are replaced, not appended.
     */
    private class ArchivesAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<DailyReportMessageData> items;

        public ArchivesAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<DailyReportMessageData>();
        }

        public void setItems(List<DailyReportMessageData> items) {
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
            ArchivesViewHolder holder;
            // A row is inflated and its views cached in a holder only when no recycled view is
            // offered; recycled rows reuse the tag.
            if (convertView == null) {
                holder = new ArchivesViewHolder();
                convertView = inflater.inflate(R.layout.ui_growth_archives_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.info = (TextView) convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            } else {
                holder = (ArchivesViewHolder) convertView.getTag();
            }

            DailyReportMessageData item = (DailyReportMessageData) getItem(position);
            // avatar is a drawable resource id, not a URL, and itemname is the text shown.
            holder.icon.setImageResource(item.avatar);
            holder.info.setText(item.itemname);
            return convertView;
        }

    }

    static class ArchivesViewHolder {
        ImageView icon;
        TextView info;
    }

    /**
     * Looks the report up by name, not by the displayed itemname; rows with no matching definition
     * do nothing. Otherwise the URL gets '&uid=' with the current class id and '&datetime=' with
     * today's date as eight yyyyMMdd digits, e.g. class 12 appends '&uid=12&datetime=' plus that
     * stamp, and the browser opens with an empty string as second argument.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        DailyReportMessageData item = (DailyReportMessageData) adapter.getItem(position);
        DailyReportItem reportItem = MineDataManager.getInstance().getDailyReport(item.name);
        if (reportItem != null) {
            ActivityWebBrowser.start(this, reportItem.url + "&uid=" + UserSession.getCurrentClassId() + "&datetime="
                    + DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"), "");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled; any other view passed here is ignored.
        if (v.getId() == R.id.btn_reload) {
            loadReports();
        }
    }
}
