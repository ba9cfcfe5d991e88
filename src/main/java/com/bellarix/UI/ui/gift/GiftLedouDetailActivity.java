/*
 * Fetches the member's bean history in one request and lists each change with its time through
 * GiftChangeActivity.HistoryAdapter. PageStateHelper switches between the loading, error, empty
 * and content states. onCreate binds the adapter to the ledou row layout and its ids and starts
 * the first load; btn_reload runs the same load again.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellarix.UI.server.GiftRecordApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

/**
 * 乐豆明细: the history of the member's beans (cmdcode 59), each change with its time.
 */
public class GiftLedouDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * This is the history adapter from GiftChangeActivity, which this class can reach because both
     * share a package; it is given the ledou row layout and ids.
     */
    private GiftChangeActivity.HistoryAdapter adapter;
    private PageStateHelper stateHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftLedouDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ledou_detail);
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.ledou_detail_listView);
        adapter = new GiftChangeActivity.HistoryAdapter(this, R.layout.fragment_item_ledou_history_detail,
                R.id.ledou_detail_TextView_number, R.id.ledou_detail_TextView_time);
        listView.setAdapter(adapter);
        // The activity is passed in as the listener, so the reload button in the error view comes
        // back to onClick.
        stateHelper = new PageStateHelper(listView, findViewById(R.id.ledou_detail_loading_container), this, this);

        loadHistory();
    }

    private void loadHistory() {
        // The loading state is shown at the start of every load, including reloads from the error
        // view.
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        GiftRecordApi.getLedouHistory(new GiftLedouHistorySendPackage(),
                new ResponseCallback<GiftLedouHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftLedouHistoryRecvPackage result, ServerError2 error) {
                        if (error != null) {
                            stateHelper.showState(PageStateHelper.STATE_ERROR);
                        } else if (result == null || result.arr == null || result.arr.isEmpty()) {
                            stateHelper.setEmptyHint(R.string.global_list_no_more);
                            stateHelper.showState(PageStateHelper.STATE_EMPTY);
                        } else {
                            // Each record becomes a {ledou, dateline} pair; HistoryAdapter then
                            // shows, for example, a gain of 10 as "+10" next to its time.
                            ArrayList<long[]> rows = new ArrayList<long[]>();
                            for (GiftLedouHistoryRecvPackage.HistoryData item : result.arr) {
                                rows.add(new long[] { item.ledou, item.dateline });
                            }
                            adapter.setRows(rows);
                            stateHelper.showState(PageStateHelper.STATE_CONTENT);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadHistory();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.ledou_detail_title;
    }
}
