/*
 * Lists who sent gifts to one feed; the feed is identified by the guid extra that start puts into
 * the intent. loadGifts asks FeedsApi for the feed. The callback keeps any rows already shown if
 * there is an error, clears the list when the feed has no gifts, and otherwise hands
 * Feeds.giftdata to GiftSenderAdapter. The adapter folds the flat gift records into one Sender per
 * uid and sums the counts per sender and per gift image. Tapping a sender's avatar opens that
 * sender's profile.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物赠送记录: the gifts sent to one feed (Feeds.giftdata), one row per sender with each gift and
 * its count. The feed comes from the local cache first, then from the server.
 */
public class GiftListInFeedsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String feedsGuid;
    private GiftSenderAdapter adapter;
    private PageStateHelper stateHelper;

    public static void start(Context context, String feedsGuid) {
        Intent intent = new Intent(context, GiftListInFeedsActivity.class);
        // The key "guid" has to match the one onCreate reads.
        intent.putExtra("guid", feedsGuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_list_in_feeds);
        super.onCreate(savedInstanceState);

        feedsGuid = getIntent().getStringExtra("guid");

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new GiftSenderAdapter(this);
        listView.setAdapter(adapter);
        stateHelper = new PageStateHelper(listView, findViewById(R.id.loading_container), this, this);

        loadGifts();
    }

    private void loadGifts() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        FeedsApi.fetchFeeds(feedsGuid, new ResponseCallback<Feeds>() {
            @Override
            public void onResponse(Feeds feeds, ServerError2 error) {
                // The error state replaces the list only while the adapter has no rows; if rows
                // are already shown, they stay on screen.
                if (error != null) {
                    // a cached copy already shown stays
                    if (adapter.getCount() == 0) {
                        stateHelper.showState(PageStateHelper.STATE_ERROR);
                    }
                } else if (feeds == null || feeds.giftdata == null || feeds.giftdata.isEmpty()) {
                    // The old senders are cleared before the empty state, so rows from an earlier
                    // response cannot come back.
                    adapter.setGifts(null);
                    stateHelper.setEmptyHint(R.string.gift_empty_hint);
                    stateHelper.showState(PageStateHelper.STATE_EMPTY);
                } else {
                    adapter.setGifts(feeds.giftdata);
                    stateHelper.showState(PageStateHelper.STATE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadGifts();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.gift_send_title;
    }

    /**
     * Rows of item_feeds_gift_send_detail: a sender's avatar, name and total, then one
     * item_feeds_gift_detail cell per gift (by image) with its count. Gifts are grouped by the
     * sender's uid, in the order they come.
     */
    public static class GiftSenderAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<Sender> senders = new ArrayList<Sender>();

        /**
         * There is one Sender per distinct uid. total is the sum of all its gift counts, and gifts
         * maps each image URL to its count in first-seen order.
         */
        static class Sender {
            String uid;
            String nickname;
            String avatar;
            int total;
            LinkedHashMap<String, Integer> gifts = new LinkedHashMap<String, Integer>();
        }

        public GiftSenderAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setGifts(List<GiftRecvDetail> gifts) {
            // The LinkedHashMap keeps the senders in the order each uid first appears in the
            // records.
            LinkedHashMap<String, Sender> byUid = new LinkedHashMap<String, Sender>();
            if (gifts != null) {
                for (GiftRecvDetail gift : gifts) {
                    // The uid is kept as a string key; the avatar click later parses it back with
                    // Long.parseLong.
                    String key = String.valueOf(gift.uid);
                    Sender sender = byUid.get(key);
                    if (sender == null) {
                        sender = new Sender();
                        sender.uid = key;
                        // Nickname and avatar come from the sender's first record; later records
                        // from the same uid do not change them.
                        sender.nickname = gift.nickname;
                        sender.avatar = gift.fbztx;
                        byUid.put(key, sender);
                    }
                    // Example: the records (7, image A, 2), (9, image B, 1), (7, image A, 3) and
                    // (7, image B, 1) give sender 7 a total of 6 with A×5 and B×1, and sender 9 a
                    // total of 1 with B×1.
                    sender.total += gift.giftcount;
                    Integer count = sender.gifts.get(gift.imgurl);
                    sender.gifts.put(gift.imgurl, (count == null ? 0 : count) + gift.giftcount);
                }
            }
            // A new list replaces the old one, so a null or empty input leaves zero rows.
            senders = new ArrayList<Sender>(byUid.values());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return senders.size();
        }

        @Override
        public Object getItem(int position) {
            return senders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feeds_gift_send_detail, parent, false);
            }
            final Sender sender = senders.get(position);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.user_logo);
            ImageLoader.getInstance().displayImage(sender.avatar, avatar, ImageOptions.avatarOptions);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The uid string is parsed back to a number; a NumberFormatException is
                        // caught and printed, so a tap on a non-numeric uid opens nothing.
                        ShowPersonalInfoActivity.startPersonalInfo(context, Long.parseLong(sender.uid));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            ((TextView) convertView.findViewById(R.id.user_name)).setText(sender.nickname);
            ((TextView) convertView.findViewById(R.id.send_intro)).setText(
                    context.getString(R.string.gift_send_count, sender.total));

            LinearLayout giftCells = (LinearLayout) convertView.findViewById(R.id.gift_list);
            // A recycled row still holds the previous sender's gift cells; without this call the
            // cells of several senders would pile up in one row.
            giftCells.removeAllViews();
            for (Map.Entry<String, Integer> gift : sender.gifts.entrySet()) {
                // The cell is inflated with giftCells as its parent for layout params but not
                // attached, and addView attaches it once its views are filled.
                View cell = inflater.inflate(R.layout.item_feeds_gift_detail, giftCells, false);
                ImageLoader.getInstance().displayImage(gift.getKey(), (ImageView) cell.findViewById(R.id.gift_logo),
                        ImageOptions.defaultOptions);
                ((TextView) cell.findViewById(R.id.gift_sum)).setText(
                        context.getString(R.string.gift_send_count_num, gift.getValue()));
                giftCells.addView(cell);
            }
            return convertView;
        }
    }
}
