/*
 * Shows a friends list fetched from the server for UserSession.getCurrentBabyUid(). onCreate sets
 * up the list and PageStateHelper, then calls requestFriends, which shows the loading state and
 * sends a ReqFriendsList through MineApi. The callback either stores the returned list in
 * MineDataManager and FriendListAdapter or switches the helper to error or empty, and the reload
 * button repeats the request. Tapping a row opens ShowFriendListActivity for that friend's uid.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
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

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.FriendAuthority;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.mine.ShowFriendListActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class FriendsActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private FriendListAdapter adapter;
    private PageStateHelper stateHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, FriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friends);

        super.onCreate(savedInstanceState);

        initViews();
        // loadData only forwards to requestFriends.
        loadData();
    }

    /**
     * Must run before loadData. requestFriends uses stateHelper, and the response uses adapter.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new FriendListAdapter(this);
        listView.setAdapter(adapter);

        View loadingContainer = findViewById(R.id.loading_container);
        stateHelper = new PageStateHelper(listView, loadingContainer, this, this);

        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        requestFriends();
    }

    private void requestFriends() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);

        // The uid is read when the request is built, so each reload uses the session's current
        // value.
        ReqFriendsList req = new ReqFriendsList(UserSession.getCurrentBabyUid());
        MineApi.getFriendsList(req, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ServerError2 error) {
                // The result is cast without a check. It must be an RspFriendsList, and it must be
                // non-null whenever error is null, because qyarr is read then.
                handleResponse((RspFriendsList) result, error);
            }

            private void handleResponse(RspFriendsList result, ServerError2 error) {
                // STATE_CONTENT is set first and then overridden: STATE_ERROR on error, STATE_EMPTY
                // when there is no error but qyarr is null. A non-null qyarr, even an empty one,
                // keeps STATE_CONTENT.
                stateHelper.showState(PageStateHelper.STATE_CONTENT);
                if (error == null && result.qyarr != null) {
                    // The same qyarr list goes to MineDataManager and is copied into the adapter,
                    // so after each success both hold the same friends.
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
        // The item comes from the adapter attached to this list, which holds only FriendsData, so
        // the cast holds.
        FriendsData friend = (FriendsData) parent.getAdapter().getItem(position);
        ShowFriendListActivity.startFriendList(this, friend.uid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            // Repeats the full request, which shows STATE_LOADING again even over rows already
            // filled.
            requestFriends();
        }
    }

    /**
     * Row view holder kept in the row tag. gotoIcon is looked up but not set in getView.
     */
    static class FriendItemHolder {
        ImageView avatar;
        TextView name;
        ImageView gotoIcon;
        TextView visitInfo;
        TextView authority;
    }

    private class FriendListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<FriendsData> friends;

        public FriendListAdapter(Context context) {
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
            FriendItemHolder holder;
            if (convertView == null) {
                holder = new FriendItemHolder();
                convertView = inflater.inflate(R.layout.item_mine_friends, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_logo);
                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.gotoIcon = (ImageView) convertView.findViewById(R.id.goto_set);
                holder.authority = (TextView) convertView.findViewById(R.id.authority);
                holder.visitInfo = (TextView) convertView.findViewById(R.id.visit_info);

                convertView.setTag(holder);
            } else
                holder = (FriendItemHolder) convertView.getTag();

            FriendsData friend = getFriend(position);
            // The image loader fills the avatar asynchronously with avatarOptions.
            ImageLoader.getInstance().displayImage(friend.avatar, holder.avatar, ImageOptions.avatarOptions);
            holder.name.setText(friend.gxname);

            // The badge shows only when the authority code maps to a FriendAuthority with a
            // non-empty name. GONE otherwise also hides a badge left on a recycled row.
            FriendAuthority authority = FriendAuthority.getAuthority(friend.getAuthority());

            if (authority != null && !TextUtils.isEmpty(authority.getName())) {
                holder.authority.setVisibility(View.VISIBLE);
                holder.authority.setText(authority.getName());
                holder.authority.setBackgroundResource(authority.getResId());
            } else
                holder.authority.setVisibility(View.GONE);

            // Fills mine_friend_visit_info with visit_count and the last visit time formatted by
            // TimeFormatter. getLastVisit must yield a value that Long.valueOf accepts.
            holder.visitInfo.setText(getString(R.string.mine_friend_visit_info, friend.visit_count,
                    TimeFormatter.formatTime(context, Long.valueOf(friend.getLastVisit()))));
            return convertView;
        }

    }
}
