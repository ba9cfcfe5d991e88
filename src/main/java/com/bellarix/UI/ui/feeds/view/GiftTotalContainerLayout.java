/*
 * Shows a feed's gift summary: a text line with the total gift count and the number of distinct
 * givers, and one row of gift items. The row is capped at a column count worked out once from the
 * screen width. For feeds whose dtype is not DTYPE_BB, the gifts are first merged by image URL,
 * and the result is stored on the Feeds object for reuse. renderGifts inflates item views only
 * when more are needed and hides the rest.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 显示礼物统计
 */
public class GiftTotalContainerLayout extends LinearLayout {

    /**
     * Shared by all instances and computed on the first setGiftInfo call; 0 means not yet
     * computed.
     */
    private static int columnCount = 0;

    private ArrayList<View> itemViews;
    private LayoutInflater  inflater;
    private Context         context;

    private TextView        totalText;
    private LinearLayout    giftList;

    public GiftTotalContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemViews = new ArrayList<View>(1);
        this.inflater = LayoutInflater.from(context);
        // The layout is inflated into this view, so gift_list and gift_total_intro are found among
        // its own children.
        this.inflater.inflate(R.layout.item_feeds_gift_total, this);
        giftList = (LinearLayout) findViewById(R.id.gift_list);
        totalText = (TextView) findViewById(R.id.gift_total_intro);
    }

    public void setGiftInfo(Feeds info) {

        // calculate column count
        if (columnCount == 0) {
            // Columns are the screen width minus the fixed side margins, divided by one item's
            // width plus its two tiny margins, rounded down. E.g. 1080 px wide, 120 px of padding
            // and 240 px per item give 960 / 240 = 4 columns. A result of 0 is worked out again on
            // the next call, and no items show.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int giftWidth = context.getResources().getDimensionPixelSize(R.dimen.image_100) //
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_tiny) * 2;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_feeds_content) //
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_main) * 2 //
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_sub) * 2;
            columnCount = (metrics.widthPixels - padding) / giftWidth;
        }

        // A null feed or empty giftdata hides the whole layout.
        if (info != null && info.giftdata != null && !info.giftdata.isEmpty()) {
            setVisibility(View.VISIBLE);
            ArrayList<GiftRecvDetail> gifts = info.giftdata;
            int count = 0;
            Set<Object> userSets = new HashSet<Object>();
            // giftcount is summed while uids go into a set, so each giver counts once however many
            // entries they have. E.g. uid 1 giving 2 and 3 and uid 2 giving 1 shows 6 gifts from 2
            // people.
            for (GiftRecvDetail gift : gifts) {
                count += gift.giftcount;
                userSets.add(gift.uid);
            }
            totalText.setText(context.getResources().getString(
                    R.string.feeds_list_gift_total, count, userSets.size()));

            // For any dtype other than DTYPE_BB, gifts are grouped by image before rendering.
            if(info.dtype != Feeds.DTYPE_BB){
                // 按礼物图片统计数量，已统计过则不再处理
                ArrayList<GiftRecvDetail> countArray = info.countByGift;
                // The grouping is cached on the Feeds object. Once countByGift is filled, later
                // calls render it without grouping again.
                if (countArray != null && countArray.size() != 0) {
                    renderGifts(countArray, info.dtype);
                    return;
                }

                ArrayList<GiftRecvDetail> newArrayGift = new ArrayList<GiftRecvDetail>();
                HashMap<String, Integer> giftCountMap = new HashMap<String, Integer>();
                // Counts are summed per imgurl, e.g. two entries for one image with 2 and 3 become
                // one entry of 5. The merged entries carry only the image URL and the count, and
                // their order follows the HashMap, not the input.
                for (GiftRecvDetail giftDetail : gifts) {
                    Integer giftCount = giftCountMap.get(giftDetail.imgurl);
                    giftCountMap.put(giftDetail.imgurl, //
                            (giftCount == null ? 0 : giftCount) + giftDetail.giftcount);
                }
                Iterator<Map.Entry<String, Integer>> iterator = giftCountMap.entrySet().iterator();
                while (iterator.hasNext()) {

                    Map.Entry<String, Integer> entry = iterator.next();
                    GiftRecvDetail details = new GiftRecvDetail();
                    details.imgurl = entry.getKey();
                    details.giftcount = entry.getValue();
                    newArrayGift.add(details);
                }
                info.countByGift = newArrayGift;
                renderGifts(newArrayGift, info.dtype);
                return;
            }
            renderGifts(gifts, info.dtype);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void renderGifts(ArrayList<GiftRecvDetail> gifts, int dtype) {

        // Never more items than columns; extra gifts are not shown.
        int total = Math.min(columnCount, gifts.size());
        // The item layout depends on dtype, but it is used only for views inflated in this call;
        // views made earlier are reused as they are.
        int layoutId = R.layout.item_feeds_gift_main_bb;
        if (dtype != Feeds.DTYPE_BB) {
            layoutId = R.layout.item_feeds_gift_main_class;
        }
        if (itemViews.size() < total) {

            int size = total - itemViews.size();
            for (int i = 0; i < size; i++) {

                View layout = inflater.inflate(layoutId, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( //
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                giftList.addView(layout, params);
                itemViews.add(layout);
            }
        }

        for (int i = 0; i < total; i++) {

            GiftRecvDetail gift = gifts.get(i);
            View view = itemViews.get(i);
            view.setVisibility(View.VISIBLE);

            ImageView giftLogo = (ImageView) view.findViewById(R.id.gift_logo);
            ImageView userLogo = (ImageView) view.findViewById(R.id.user_logo);
            TextView sum = (TextView) view.findViewById(R.id.gift_sum);

            // Some item layouts have no user_logo, so the avatar is loaded only when that view is
            // found.
            if (userLogo != null) {
                ImageLoader.getInstance().displayImage(gift.fbztx, userLogo, ImageOptions.avatarOptions);
            }

            ImageLoader.getInstance().displayImage(gift.imgurl, giftLogo, ImageOptions.giftOptions);
            // E.g. a count of 5 shows "+5".
            sum.setText(String.format("+%d", gift.giftcount));
        }

        // Items past total are hidden, not removed, so a later call can show them again.
        if (itemViews.size() > total) {
            for (int i = total; i < itemViews.size(); i++) {
                View item = itemViews.get(i);
                if (item != null) {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

}
