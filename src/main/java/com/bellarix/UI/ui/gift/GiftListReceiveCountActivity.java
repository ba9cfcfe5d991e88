/*
 * Shows the signed-in member's avatar, a total of received gifts and one row per gift with its
 * count. The list is fetched on create and again when btn_reload is tapped. loadGifts moves a
 * PageStateHelper from loading to error, empty or content and fills a GiftReceiveAdapter. Tapping
 * a row opens a full-screen dialog that makes its own request for that gift's senders and drives a
 * second PageStateHelper. The activity is both the click listener and the item listener: onClick
 * handles reload and onItemClick opens the detail.
 */
package com.bellarix.UI.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.gift.GiftRecvInfo;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveCount;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveDetail;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.gift.adapter.GiftReceiveAdapter;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

/**
 * 收到的礼物: each gift the member received with its count (cmdcode 54); a tap shows who sent that
 * gift and how many (cmdcode 53) in activity_gift_receive_detail.
 */
public class GiftListReceiveCountActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the received gifts; onItemClick reads row positions back from it, so it must hold the
     * same list the ListView shows.
     */
    private GiftReceiveAdapter adapter;
    /**
     * Switches between the list and loading_container; the activity is passed in as its click
     * listener, which is how btn_reload reaches onClick.
     */
    private PageStateHelper stateHelper;
    private TextView totalText;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftListReceiveCountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_receive_count);
        super.onCreate(savedInstanceState);

        ImageView receiverLogo = (ImageView) findViewById(R.id.receiver_logo);
        // The avatar is drawn only when a session with a member exists; otherwise receiver_logo
        // keeps whatever the layout gives it.
        if (UserSession.session != null && UserSession.session.member != null) {
            ImageLoader.getInstance().displayImage(UserSession.session.member.avartar, receiverLogo,
                    ImageOptions.avatarOptions);
        }
        totalText = (TextView) findViewById(R.id.recive_total);

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new GiftReceiveAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        stateHelper = new PageStateHelper(listView, findViewById(R.id.loading_container), this, this);

        loadGifts();
    }

    private void loadGifts() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        GiftApi.getGiftReceiveCount(new ResponseCallback<RspListGiftReceiveCount>() {
            @Override
            public void onResponse(RspListGiftReceiveCount result, ServerError2 error) {
                if (error != null) {
                    stateHelper.showState(PageStateHelper.STATE_ERROR);
                    return;
                }
                // The total is the sum of giftcount over all rows, e.g. rows of 3 and 5 give 8; a
                // null result or a null list leaves it at 0.
                int total = 0;
                if (result != null && result.giftdata != null) {
                    for (GiftRecvInfo info : result.giftdata) {
                        total += info.giftcount;
                    }
                }
                // The total text is set on every successful answer, even an empty one, so after a
                // reload it shows 0 rather than an older number.
                totalText.setText(getString(R.string.gift_recive_count, total));
                // The total is tested first: when result or giftdata is null the total is 0, so
                // isEmpty is never reached on null. Rows whose counts add up to 0 are also shown
                // as empty.
                if (total == 0 || result.giftdata.isEmpty()) {
                    stateHelper.setEmptyHint(R.string.gift_empty_hint);
                    stateHelper.showState(PageStateHelper.STATE_EMPTY);
                } else {
                    adapter.setGifts(result.giftdata);
                    stateHelper.showState(PageStateHelper.STATE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetail(adapter.getGift(position));
    }

    /**
     * activity_gift_receive_detail in a full-screen dialog: the senders of one gift.
     */
    private void showDetail(GiftRecvInfo gift) {
        // Each tap builds a new dialog with its own adapter and state helper, so nothing from an
        // earlier detail is reused.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(R.layout.activity_gift_receive_detail);
        ((TextView) dialog.findViewById(R.id.actionbar_title)).setText(
                getString(R.string.gift_recive_record) + " " + gift.giftname);
        dialog.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.list);
        // Sender rows reuse the adapter nested in GiftListInFeedsActivity.
        final GiftListInFeedsActivity.GiftSenderAdapter senderAdapter =
                new GiftListInFeedsActivity.GiftSenderAdapter(this);
        listView.setAdapter(senderAdapter);
        // Null is passed for both listeners here, unlike the page's helper; closing the dialog and
        // tapping the gift again is what repeats the request.
        final PageStateHelper detailState = new PageStateHelper(listView,
                dialog.findViewById(R.id.loading_container), null, null);
        detailState.showState(PageStateHelper.STATE_LOADING);
        // The dialog is shown before the request starts, so the loading state is visible while it
        // runs.
        dialog.show();

        GiftApi.getGiftReceiveDetail(gift.giftid, new ResponseCallback<RspListGiftReceiveDetail>() {
            @Override
            public void onResponse(RspListGiftReceiveDetail result, ServerError2 error) {
                if (error != null) {
                    detailState.showState(PageStateHelper.STATE_ERROR);
                } else if (result == null || result.giftdata == null || result.giftdata.isEmpty()) {
                    detailState.setEmptyHint(R.string.gift_empty_hint);
                    detailState.showState(PageStateHelper.STATE_EMPTY);
                } else {
                    senderAdapter.setGifts(result.giftdata);
                    detailState.showState(PageStateHelper.STATE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_reload is handled; any other click routed here is ignored.
        if (v.getId() == R.id.btn_reload) {
            loadGifts();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.gift_recive_title;
    }
}
