/*
 * Builds the home tab: two grids of menu entries built from paired resource arrays, two badges
 * whose counts come from a server request, and four shortcut views that open other screens. Each
 * grid cell carries its entry's path as its view tag. The grid click listeners join that tag to a
 * fixed base address and the current class id, and open the result in the in-app browser. The
 * fragment is registered on the default EventBus from onCreate to onDestroy, and each SignalEvent
 * fetches the badge counts again.
 */
package com.dalberia.teacher.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.dalberia.teacher.ui.mine.BabyListActivity;
import com.bellarix.UI.event.RefreshEvent;
import com.bellarix.UI.event.SignalEvent;
import com.bellarix.UI.server.bean.mine.DailyReportMsgNumber;
import com.bellarix.UI.server.bean.mine.ReqDailyReportMessage;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.widget.OptimizeGridView;
import com.bellarix.UI.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    OptimizeGridView menuGrid1;
    OptimizeGridView menuGrid2;

    private HomeMenuAdapter menuAdapter1;
    private HomeMenuAdapter menuAdapter2;
    private TextView growRecordNum;  // 成长记录消息数量
    private TextView growFileNum;    // 成长档案消息数量

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the registration spans the whole fragment
        // lifetime rather than the view lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        super.onCreateView(inflater, container, instanceState);

        final View fragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        menuGrid1 = (OptimizeGridView) fragmentView.findViewById(R.id.home_list_1);
        menuGrid2 = (OptimizeGridView) fragmentView.findViewById(R.id.home_list_2);

        growRecordNum = (TextView) fragmentView.findViewById(R.id.grow_record_num);
        growFileNum = (TextView) fragmentView.findViewById(R.id.grow_file_num);

        // Both grids use the same item layout; each adapter starts empty and is filled once below.
        menuAdapter1 = new HomeMenuAdapter(getActivity(), R.layout.item_home_menu);
        menuAdapter2 = new HomeMenuAdapter(getActivity(), R.layout.item_home_menu);

        menuGrid1.setAdapter(menuAdapter1);
        menuGrid2.setAdapter(menuAdapter2);

        final String pkg = getActivity().getPackageName();
        // Each name array is paired by index with its url array. The loops below read the first 4
        // entries of set 1 and the first 8 of set 2, so a shorter array throws
        // ArrayIndexOutOfBoundsException.
        final String[] names1 = getResources().getStringArray(R.array.home_name_1);
        final String[] urls1 = getResources().getStringArray(R.array.home_url_1);

        final String[] names2 = getResources().getStringArray(R.array.home_name_2);
        final String[] urls2 = getResources().getStringArray(R.array.home_url_2);

        ArrayList<HomeMenuItem> items = new ArrayList<>(4);
        // Icons are looked up by name at run time. For i = 3 the drawable is home_1_3, and the
        // label and url come from index 2. getIdentifier returns 0 when no drawable has that name.
        for (int i = 1; i < 5; ++i) {
            int resID = getResources().getIdentifier(
                    String.format("home_1_%d", i),
                    "drawable",
                    pkg);
            items.add(new HomeMenuItem(resID, names1[i - 1], urls1[i - 1]));
        }
        menuAdapter1.setItems(items);

        items = new ArrayList<>(8);
        // Same scheme for the second grid, with eight entries and drawables home_2_1 through
        // home_2_8.
        for (int i = 1; i < 9; ++i) {
            int resID = getResources().getIdentifier(
                    String.format("home_2_%d", i),
                    "drawable",
                    pkg);
            items.add(new HomeMenuItem(resID, names2[i - 1], urls2[i - 1]));
        }
        menuAdapter2.setItems(items);

        menuGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the entry url set in HomeMenuAdapter.getView; a cell without one is
                // ignored.
                if (view == null || view.getTag() == null) {
                    return;
                }

                // The address is the fixed base, then the tag text, then the class id from
                // UserSession.getCurrentClassId appended as the uid parameter.
                String url = "http://www.kindergarten.example/" + view.getTag() + "&uid=" + UserSession.getCurrentClassId();
                ActivityWebBrowser.start(getActivity(), url, "");
            }
        });

        menuGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view == null || view.getTag() == null) {
                    return;
                }

                // Links from the second grid also carry a datetime parameter: the current time
                // formatted as yyyyMMdd, so the page is requested for the day of the tap.
                String url = "http://www.kindergarten.example/" + view.getTag() + "&uid=" + UserSession.getCurrentClassId()
                        + "&datetime=" + DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
                ActivityWebBrowser.start(getActivity(), url, "");
            }
        });

        // The report view and its arrow share one branch in onClick.
        fragmentView.findViewById(R.id.view_daily_report).setOnClickListener(this);
        fragmentView.findViewById(R.id.arrow_daily_report).setOnClickListener(this);
        fragmentView.findViewById(R.id.grow_record).setOnClickListener(this);
        fragmentView.findViewById(R.id.grow_file).setOnClickListener(this);

        // Badge counts are fetched each time the view is created, in addition to each SignalEvent.
        refreshDailyReportNum();
        return fragmentView;
    }

    public void onEventMainThread(RefreshEvent event) {

    }

    /**
     * Each SignalEvent triggers a new badge count request.
     */
    public void onEventMainThread(SignalEvent event) {
        refreshDailyReportNum();
    }

    private void refreshDailyReportNum() {
        // The class id is taken from the first entry of the session's classdata. If there is no
        // session, no class, or an id of 0 or below, no request is sent and the badges keep their
        // current state.
        int cid = 0;
        if (UserSession.session != null && UserSession.session.classdata != null
                && UserSession.session.classdata.length > 0) {
            cid = UserSession.session.classdata[0].classid;
        }
        if (cid > 0) {
            MineApi.getTeacherReportNumber(new ReqDailyReportMessage(cid), new ResponseCallback() {
                @Override
                public void onResponse(Object response, ServerError2 error) {
                    handleDailyReport((DailyReportMsgNumber) response, error);
                }

                public void handleDailyReport(DailyReportMsgNumber rsp, ServerError2 error) {
                    // A failed request or an empty response leaves both badges unchanged.
                    if (error != null || rsp == null) {
                        return;
                    }

                    // A badge is shown with its count only when the count is positive, so a count
                    // of 0 hides it. pztx_num drives growRecordNum and baogao_num drives
                    // growFileNum.
                    if (rsp.pztx_num > 0) {
                        growRecordNum.setVisibility(View.VISIBLE);
                        growRecordNum.setText(String.valueOf(rsp.pztx_num));
                    } else {
                        growRecordNum.setVisibility(View.GONE);
                    }

                    if (rsp.baogao_num > 0) {
                        growFileNum.setVisibility(View.VISIBLE);
                        growFileNum.setText(String.valueOf(rsp.baogao_num));
                    } else {
                        growFileNum.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.grow_record) {
            GrowthRecordActivity.start(getActivity());
        } else if (id == R.id.grow_file) {
            GrowthArchivesActivity.start(getActivity());
        } else if (id == R.id.view_daily_report || id == R.id.arrow_daily_report) {
            BabyListActivity.start(getActivity(), BabyListActivity.MODE_DAILY_REPORT);
        }
    }

    /**
     * One grid entry: the drawable id (0 if the name lookup failed), the visible label, and the
     * path used to build the browser address.
     */
    private class HomeMenuItem {
        int iconRes;
        String label;
        String url;

        public HomeMenuItem(int iconRes, String label, String url) {
            this.iconRes = iconRes;
            this.label = label;
            this.url = url;
        }
    }

    /**
     * Adapter over HomeMenuItem that binds the icon and label and stores the url in the cell's
     * tag, where the grid click listeners read it.
     */
    private class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {
        private LayoutInflater inflater;
        private int layoutRes;

        public HomeMenuAdapter(Context context, int resourceId) {
            super(context, resourceId);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutRes = resourceId;
        }

        public void setItems(List<HomeMenuItem> items) {
            // With auto notify off, each add does not refresh the grid. The single
            // notifyDataSetChanged at the end redraws once and, in ArrayAdapter, turns auto notify
            // back on. Items are appended to any already present rather than replacing them; a
            // null list only triggers the refresh.
            setNotifyOnChange(false);

            if (items != null) {
                for (HomeMenuItem item : items) {
                    add(item);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A recycled cell is reused as is and only a missing one is inflated; the views below
            // are rebound either way.
            if (convertView == null) {
                view = inflater.inflate(layoutRes, parent, false);
            }

            ImageView img = (ImageView) view.findViewById(R.id.social_logo);
            TextView tv = (TextView) view.findViewById(R.id.social_name);

            HomeMenuItem item = getItem(position);

            img.setImageResource(item.iconRes);
            tv.setText(item.label);

            // The tag is set on every bind; otherwise a recycled cell would keep the previous
            // item's url.
            view.setTag(item.url);

            return view;
        }

    }

}
