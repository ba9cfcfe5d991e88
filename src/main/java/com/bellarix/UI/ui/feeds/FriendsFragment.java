/*
 * A fragment form of the friends list that loads lazily. newInstance sets BaseFragment's lazyLoad
 * flag, and onLazyLoad, also called from onActivityCreated, requests friends only while the
 * fragment is visible to the user and its adapter is empty. requestFriends sends a ReqFriendsList
 * through MineApi, and the callback either fills MineDataManager and the adapter or switches
 * PageStateHelper to error or empty. A TimeEvent from EventBus, registered from onCreate to
 * onDestroy, and the reload button both force a new request.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.event.TimeEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.FriendAuthority;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.mine.ShowFriendListActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private FriendsFragmentListAdapter adapter;
    private PageStateHelper stateHelper;

    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();
        // lazyLoad is a BaseFragment field, and this factory is the path that turns it on.
        fragment.lazyLoad = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate, before onCreateView creates stateHelper and adapter,
        // which requestFriends needs.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_friends, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        // The adapter is rebuilt with each view. A recreated view therefore starts empty, and
        // onLazyLoad requests again.
        adapter = new FriendsFragmentListAdapter(getActivity());
        listView.setAdapter(adapter);

        View loadingContainer = v.findViewById(R.id.loading_container);
        stateHelper = new PageStateHelper(listView, loadingContainer, this, this);

        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers the first load when the fragment is already visible at creation. With a filled
        // list, the emptiness check makes the call do nothing.
        onLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        //用户可见且列表为空时请求数据
        if (getUserVisibleHint() && adapter != null && adapter.getCount() <= 0) {
            // A visible fragment with 0 rows requests. A hidden one, or one that already has rows,
            // does nothing, so returning to a loaded page sends no request.
            requestFriends();
        }
    }

    /**
     * Needs onCreateView to have run, since stateHelper and adapter are set there. It always shows
     * STATE_LOADING first, even over existing rows.
     */
    public void requestFriends() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);

        ReqFriendsList req = new ReqFriendsList(UserSession.getCurrentBabyUid());
        MineApi.getFriendsList(req, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ServerError2 error) {
                // Cast without a check. The result must be an RspFriendsList.
                handleResponse((RspFriendsList) result, error);
            }

            private void handleResponse(RspFriendsList result, ServerError2 error) {
                // Same state handling as FriendsActivity: STATE_CONTENT first, then STATE_ERROR on
                // error, or STATE_EMPTY when qyarr is null. A non-null result is required whenever
                // error is null.
                stateHelper.showState(PageStateHelper.STATE_CONTENT);
                if (error == null && result.qyarr != null) {
                    // The same list goes to MineDataManager and, copied, to the adapter.
                    MineDataManager.getInstance().setFriends(result.qyarr);
                    adapter.setFriends(result.qyarr);
                } else if (error != null) {
                    stateHelper.showState(PageStateHelper.STATE_ERROR);
                } else {
                    stateHelper.showState(PageStateHelper.STATE_EMPTY);
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds only FriendsData, so the cast holds. The fragment's activity is the
        // Context for the new screen.
        FriendsData friend = (FriendsData) parent.getAdapter().getItem(position);
        ShowFriendListActivity.startFriendList(getActivity(), friend.uid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            requestFriends();
        }
    }

    /**
     * Any non-null TimeEvent forces a full request, visible or not, and its content is not read.
     */
    public void onEventMainThread(TimeEvent event) {
        if (event != null) {
            requestFriends();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop for the rest of the lifecycle.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Row view holder kept in the row tag. gotoIcon is looked up but not set in getView.
     */
    static class FriendsFragmentItemHolder {
        ImageView avatar;
        TextView name;
        ImageView gotoIcon;
        TextView visitInfo;
        TextView authority;
    }

    /**
     * Binds rows the same way as FriendsActivity's adapter, with the fragment's activity as the
     * Context.
     */
    private class FriendsFragmentListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<FriendsData> friends;

        public FriendsFragmentListAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            friends = new ArrayList<FriendsData>();
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        /**
         * Replaces the contents with a copy of the given list and redraws.
         */
        public void setFriends(LinkedList<FriendsData> friends) {
            this.friends.clear();
            this.friends.addAll(friends);
            notifyDataSetChanged();
        }

        public FriendsData getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendsFragmentItemHolder holder;
            if (convertView == null) {
                holder = new FriendsFragmentItemHolder();
                convertView = inflater.inflate(R.layout.item_mine_friends, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_logo);
                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.gotoIcon = (ImageView) convertView.findViewById(R.id.goto_set);
                holder.authority = (TextView) convertView.findViewById(R.id.authority);
                holder.visitInfo = (TextView) convertView.findViewById(R.id.visit_info);

                convertView.setTag(holder);
            } else
                holder = (FriendsFragmentItemHolder) convertView.getTag();

            FriendsData friend = getFriend(position);
            ImageLoader.getInstance().displayImage(friend.avatar, holder.avatar, ImageOptions.avatarOptions);
            holder.name.setText(friend.gxname);

            FriendAuthority authority = FriendAuthority.getAuthority(friend.getAuthority());

            // The badge shows only for a mapped authority with a non-empty name. GONE otherwise
            // also clears a badge on a recycled row.
            if (authority != null && !TextUtils.isEmpty(authority.getName())) {
                holder.authority.setVisibility(View.VISIBLE);
                holder.authority.setText(authority.getName());
                holder.authority.setBackgroundResource(authority.getResId());
            } else
                holder.authority.setVisibility(View.GONE);

            // getString is the fragment's own, so it needs the fragment to be attached when rows
            // are drawn.
            holder.visitInfo.setText(getString(R.string.mine_friend_visit_info, friend.visit_count,
                    TimeFormatter.formatTime(context, Long.valueOf(friend.getLastVisit()))));
            return convertView;
        }
    }
}
