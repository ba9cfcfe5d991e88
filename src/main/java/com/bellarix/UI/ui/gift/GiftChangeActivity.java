/*
 * Lists the goods that points can be exchanged for, together with the points left, and runs an
 * exchange after a confirm dialog. loadGoods gets the balance and the goods in one response and
 * stores the balance in jifenLeft before the list reaches GoodsAdapter, because each row compares
 * its price with that balance when it is drawn. A successful exchange reloads everything, so the
 * balance and the buttons update together. The points history opens in a full-screen dialog that
 * has its own request, state helper and HistoryAdapter.
 */
package com.bellarix.UI.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.GiftRecordApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoSendPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeSendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.GiftJifenHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftJifenHistorySendPackage;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.DateUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换: the goods the points can buy and the points left (cmdcode 48); an exchange takes the
 * points (cmdcode 49), and the points history (cmdcode 58) opens from jifen_detail. Goods the points
 * do not reach show gift_change_not_buy instead of the exchange button; the server refuses them too.
 */
public class GiftChangeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView jifenLeftText;
    private GoodsAdapter adapter;
    private PageStateHelper stateHelper;
    /**
     * This is changed only by a successful loadGoods; GoodsAdapter reads it on every getView to
     * choose between the buy and not-buy views.
     */
    private int jifenLeft = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftChangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_change);
        super.onCreate(savedInstanceState);

        jifenLeftText = (TextView) findViewById(R.id.jifen_left);
        findViewById(R.id.jifen_detail).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.gift_change_list);
        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);
        // The activity is passed in as the listener, and onClick answers btn_reload by calling
        // loadGoods again.
        stateHelper = new PageStateHelper(findViewById(R.id.gift_change_container),
                findViewById(R.id.loading_container), this, this);

        loadGoods();
    }

    private void loadGoods() {
        // The loading state is shown on every call, including the reload after an exchange, so the
        // list is hidden while it is fetched again.
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        GiftRecordApi.getGiftChangeInfo(new GiftChangeGetInfoSendPackage(),
                new ResponseCallback<GiftChangeGetInfoRecvPackage>() {
                    @Override
                    public void onResponse(GiftChangeGetInfoRecvPackage result, ServerError2 error) {
                        // Any error, or a missing result, switches to the error state; the
                        // previous goods and balance stay in the adapter but are hidden.
                        if (error != null || result == null) {
                            stateHelper.showState(PageStateHelper.STATE_ERROR);
                            return;
                        }
                        // The balance is stored before setGoods triggers a redraw, so the rows
                        // compare their prices with the new balance and not the old one.
                        jifenLeft = result.jifen;
                        jifenLeftText.setText(String.format("剩余积分：%d", result.jifen));
                        adapter.setGoods(result.giftdata);
                        stateHelper.showState(PageStateHelper.STATE_CONTENT);
                    }
                });
    }

    private void confirmExchange(final GiftChangeGetInfoRecvPackage.GiftData goods) {
        final AlertCommentDialog dialog = new AlertCommentDialog(this);
        // For goods priced at 500 points named X, this reads "确定用500积分兑换X？".
        dialog.setMessage(String.format("确定用%d积分兑换%s？", goods.jifen, goods.giftname));
        dialog.setNegativeButton(getString(android.R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.exchange_name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exchange(goods);
            }
        });
        dialog.show();
    }

    private void exchange(GiftChangeGetInfoRecvPackage.GiftData goods) {
        // The progress indicator is shown here and closed at the start of the callback, whatever
        // the outcome.
        showProgress(R.string.alter_posting_hint);
        GiftRecordApi.exchangeGiftRecords(new GiftChangeSendPackage(goods.id),
                new ResponseCallback<GiftCommonRecvData>() {
                    @Override
                    public void onResponse(GiftCommonRecvData result, ServerError2 error) {
                        dismissProgress();
                        // a refusal (too few points) is shown by the request with the server's reason
                        if (error == null) {
                            ToastUtil.makeText(GiftChangeActivity.this, "兑换成功").show();
                            // Reloading after a successful exchange refreshes the balance, and
                            // with it which rows can still be bought; on an error nothing further
                            // happens here.
                            loadGoods();
                        }
                    }
                });
    }

    /**
     * activity_jifen_detail in a full-screen dialog: the points history, newest first as the server
     * sends it.
     */
    private void showJifenHistory() {
        // The light no-title theme makes the dialog full screen; the history layout supplies its
        // own title and back views, which are wired up below.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(R.layout.activity_jifen_detail);
        ((TextView) dialog.findViewById(R.id.actionbar_title)).setText(R.string.jifen_detail_title);
        dialog.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.jifen_detail_listView);
        final HistoryAdapter historyAdapter = new HistoryAdapter(this, R.layout.fragment_item_jifen_history_detail,
                R.id.jifen_detail_TextView_number, R.id.jifen_detail_TextView_time);
        listView.setAdapter(historyAdapter);
        final PageStateHelper historyState = new PageStateHelper(listView,
                dialog.findViewById(R.id.jifen_loading_container), null, null);
        historyState.showState(PageStateHelper.STATE_LOADING);
        // The dialog is shown in its loading state before the request starts, and the callback
        // then fills in the same helper.
        dialog.show();

        GiftRecordApi.getJifenHistory(new GiftJifenHistorySendPackage(),
                new ResponseCallback<GiftJifenHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftJifenHistoryRecvPackage result, ServerError2 error) {
                        // An error shows the error state, while a null result, a missing list or
                        // an empty list shows the empty state with the no-more hint.
                        if (error != null) {
                            historyState.showState(PageStateHelper.STATE_ERROR);
                        } else if (result == null || result.arr == null || result.arr.isEmpty()) {
                            historyState.setEmptyHint(R.string.global_list_no_more);
                            historyState.showState(PageStateHelper.STATE_EMPTY);
                        } else {
                            // Each record becomes a {jifen, dateline} pair, the row shape
                            // HistoryAdapter reads; for example, a spend of 200 points becomes
                            // {-200, dateline}.
                            ArrayList<long[]> rows = new ArrayList<long[]>();
                            for (GiftJifenHistoryRecvPackage.HistoryData item : result.arr) {
                                rows.add(new long[] { item.jifen, item.dateline });
                            }
                            historyAdapter.setRows(rows);
                            historyState.showState(PageStateHelper.STATE_CONTENT);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // jifen_detail opens the history dialog, and btn_reload (from the error view) fetches the
        // goods again.
        if (id == R.id.jifen_detail) {
            showJifenHistory();
        } else if (id == R.id.btn_reload) {
            loadGoods();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.gift_change_title;
    }

    /**
     * item_gift_change_detail rows: logo, name, points needed, and the exchange button or, when the
     * points left do not reach, gift_change_not_buy.
     */
    private class GoodsAdapter extends BaseAdapter {
        private ArrayList<GiftChangeGetInfoRecvPackage.GiftData> goods =
                new ArrayList<GiftChangeGetInfoRecvPackage.GiftData>();

        /**
         * Replaces the list instead of appending to it; a null list leaves the adapter empty, and
         * the redraw is requested in both cases.
         */
        void setGoods(List<GiftChangeGetInfoRecvPackage.GiftData> list) {
            goods.clear();
            if (list != null) {
                goods.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old state, so visibility and the click listener are set on
            // every bind; otherwise a reused row could keep the buy button or target of a
            // different item.
            if (convertView == null) {
                convertView = LayoutInflater.from(GiftChangeActivity.this).inflate(
                        R.layout.item_gift_change_detail, parent, false);
            }
            final GiftChangeGetInfoRecvPackage.GiftData item = goods.get(position);
            ImageLoader.getInstance().displayImage(item.imgurl,
                    (ImageView) convertView.findViewById(R.id.gift_change_logo), ImageOptions.defaultOptions);
            ((TextView) convertView.findViewById(R.id.gift_change_name)).setText(item.giftname);
            ((TextView) convertView.findViewById(R.id.gift_change_number)).setText(
                    String.format("%d积分", item.jifen));
            View buy = convertView.findViewById(R.id.gift_change_buy);
            View notBuy = convertView.findViewById(R.id.gift_change_not_buy);
            // A price equal to the balance still counts as affordable: with 500 points left, a
            // 500-point item shows the buy button and a 501-point item shows not-buy.
            if (item.jifen <= jifenLeft) {
                buy.setVisibility(View.VISIBLE);
                notBuy.setVisibility(View.GONE);
                // A new listener captures this row's final item, so a tap confirms the goods shown
                // in the row even after the row is recycled.
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmExchange(item);
                    }
                });
            } else {
                buy.setVisibility(View.GONE);
                notBuy.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * History rows (points or beans): the signed change and its time; a row is {change, dateline in
     * seconds}. GiftLedouDetailActivity uses it too.
     */
    static class HistoryAdapter extends BaseAdapter {
        /**
         * The layout and view ids are passed in by the caller, so one adapter can fill both the
         * points history rows and the bean history rows.
         */
        private Context context;
        private int layoutId;
        private int numberId;
        private int timeId;
        private ArrayList<long[]> rows = new ArrayList<long[]>();

        HistoryAdapter(Context context, int layoutId, int numberId, int timeId) {
            this.context = context;
            this.layoutId = layoutId;
            this.numberId = numberId;
            this.timeId = timeId;
        }

        void setRows(ArrayList<long[]> rows) {
            // Keeps the caller's list itself instead of copying it; both callers build a fresh
            // list for each response.
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            }
            // %+d always prints the sign: 30 becomes "+30", -200 becomes "-200" and 0 becomes
            // "+0". The dateline is multiplied by 1000 to turn seconds into milliseconds for
            // DateUtil.
            long[] row = rows.get(position);
            ((TextView) convertView.findViewById(numberId)).setText(String.format("%+d", row[0]));
            ((TextView) convertView.findViewById(timeId)).setText(
                    DateUtil.format(row[1] * 1000L, "yyyy-MM-dd HH:mm"));
            return convertView;
        }
    }
}
