/*
 * Lets the member send one gift, in a chosen count, to the feed whose guid came in the start
 * intent. On create it loads the gift catalogue into a grid through a PageStateHelper and,
 * separately, the member's bean balance into douLeft and dou_left. Tapping a gift opens a count
 * dialog. Its send button checks the count and, when the balance is known, the cost; it then
 * dismisses the dialog and calls sendGift. A successful send shows a toast and finishes, error
 * code 4 shows the not-enough alert and reloads the balance, and any other error only closes the
 * progress.
 */
package com.bellarix.UI.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.server.bean.gift.GiftSendDetail;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.bellarix.UI.server.bean.gift.RspListGift;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.gift.adapter.GiftShopAdapter;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

/**
 * 礼物商城: sends a gift to a feed. Lists the gift catalogue (cmdcode 23) with the beans ("乐豆")
 * left (cmdcode 40); a tap on a gift asks for the count and sends it (cmdcode 18). The server takes
 * the beans; when they do not suffice, the gift is not sent and gift_dou_not_enough is shown.
 */
public class GiftShopActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /** The quick counts of popup_gift_send_menu, by view id. */
    private static final int[] QUICK_IDS = new int[] { R.id.gift_10, R.id.gift_66, R.id.gift_99, R.id.gift_188 };
    /**
     * Parallel to QUICK_IDS: the view at index i sets the count at index i, so both arrays must
     * keep the same length and order.
     */
    private static final int[] QUICK_COUNTS = new int[] { 10, 66, 99, 188 };

    /**
     * Guid of the target feed, read from the "guid" extra and passed unchanged into ReqSendGift.
     */
    private String feedsGuid;
    private GiftShopAdapter adapter;
    private PageStateHelper stateHelper;
    private TextView douLeftText;
    /** Beans left; -1 until cmdcode 40 answers. */
    private int douLeft = -1;

    public static void start(Context context, String feedsGuid) {
        Intent intent = new Intent(context, GiftShopActivity.class);
        intent.putExtra("guid", feedsGuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_shop);
        super.onCreate(savedInstanceState);

        feedsGuid = getIntent().getStringExtra("guid");

        GridView giftGrid = (GridView) findViewById(R.id.gift_list);
        adapter = new GiftShopAdapter(this);
        giftGrid.setAdapter(adapter);
        giftGrid.setOnItemClickListener(this);
        douLeftText = (TextView) findViewById(R.id.dou_left);
        stateHelper = new PageStateHelper(giftGrid, findViewById(R.id.loading_container), this, this);

        // The two requests run independently: the grid may appear before the balance, and a failed
        // balance request leaves douLeft at -1.
        loadGifts();
        loadDouLeft();
    }

    private void loadGifts() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        GiftApi.loadGiftList(new ResponseCallback<RspListGift>() {
            @Override
            public void onResponse(RspListGift result, ServerError2 error) {
                if (error != null) {
                    stateHelper.showState(PageStateHelper.STATE_ERROR);
                } else if (result == null || result.giftdata == null || result.giftdata.isEmpty()) {
                    stateHelper.setEmptyHint(R.string.gift_empty_hint);
                    stateHelper.showState(PageStateHelper.STATE_EMPTY);
                } else {
                    stateHelper.showState(PageStateHelper.STATE_CONTENT);
                    adapter.setGifts(result.giftdata);
                }
            }
        });
    }

    /**
     * The beans left are the member's bbq_ld_num, as the mine tab shows them.
     */
    private void loadDouLeft() {
        ReqPersonalInfo req = new ReqPersonalInfo();
        // The member's own record is fetched through the other-person request by setting the uid
        // to the session's uid.
        req.uid = UserSession.getUid();
        MineApi.getOtherPersonalInfo(req, new ResponseCallback<RspOtherPersonal>() {
            @Override
            public void onResponse(RspOtherPersonal result, ServerError2 error) {
                // Only a successful answer with a non-empty bbq_ld_num changes anything; otherwise
                // douLeft and dou_left keep their previous values.
                if (error == null && result != null && !TextUtils.isEmpty(result.bbq_ld_num)) {
                    try {
                        douLeft = Integer.parseInt(result.bbq_ld_num.trim());
                    } catch (NumberFormatException e) {
                        // Text that does not parse resets douLeft to -1, which turns off the local
                        // cost check, yet the raw text is still shown below.
                        douLeft = -1;
                    }
                    douLeftText.setText(getString(R.string.gift_dou_left, result.bbq_ld_num));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btn_reload of the loading views
        if (v.getId() == R.id.btn_reload) {
            loadGifts();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list, which setGifts filled from the catalogue.
        showSendDialog(adapter.getGift(position));
    }

    /**
     * dialog_gift_send_num: the gift, its price and the count to send (1 by default), changed with
     * send_dec / send_inc, typed, or picked from popup_gift_send_menu.
     */
    private void showSendDialog(final GiftInfo gift) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.setContentView(R.layout.dialog_gift_send_num);

        ImageLoader.getInstance().displayImage(gift.imgurl, (ImageView) dialog.findViewById(R.id.gift_logo),
                ImageOptions.defaultOptions);
        ((TextView) dialog.findViewById(R.id.gift_name)).setText(gift.giftname);
        TextView price = (TextView) dialog.findViewById(R.id.price);
        // A price of 0 hides the bean icon and shows gift_free instead of a number.
        if (gift.ldcount != 0) {
            dialog.findViewById(R.id.dou).setVisibility(View.VISIBLE);
            price.setText(Integer.toString(gift.ldcount));
        } else {
            dialog.findViewById(R.id.dou).setVisibility(View.GONE);
            price.setText(R.string.gift_free);
        }

        final EditText countInput = (EditText) dialog.findViewById(R.id.send_num);
        // Every dialog starts at a count of 1.
        countInput.setText("1");
        dialog.findViewById(R.id.send_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readCount gives 0 for empty or non-numeric text, so decrementing stops at 1 and
                // does nothing on bad input.
                int count = readCount(countInput);
                if (count > 1) {
                    countInput.setText(Integer.toString(count - 1));
                }
            }
        });
        dialog.findViewById(R.id.send_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative or unreadable input is raised to 0 before adding 1, e.g. "-5" or "abc"
                // becomes 1 while "7" becomes 8.
                countInput.setText(Integer.toString(Math.max(readCount(countInput), 0) + 1));
            }
        });
        dialog.findViewById(R.id.send_num_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountMenu(v, countInput);
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                int count = readCount(countInput);
                // A count of 0 or less, including text that does not parse, is refused before any
                // request is made.
                if (count <= 0) {
                    ToastUtil.makeText(GiftShopActivity.this, R.string.gift_send_num_error).show();
                    return;
                }
                // The local check runs only once the balance is known; with douLeft at -1 the
                // server decides. For example, a 5-bean gift sent 20 times costs 100 and is
                // refused here when douLeft is 99.
                if (douLeft >= 0 && gift.ldcount * count > douLeft) {
                    showDouNotEnough();
                    return;
                }
                // The dialog closes before the request, so a server refusal appears over the grid
                // rather than over the count dialog.
                dialog.dismiss();
                sendGift(gift, count);
            }
        });
        dialog.show();
    }

    /**
     * Parses the trimmed input as an int; empty text, letters or a value outside the int range
     * give 0, which every caller treats as invalid.
     */
    private int readCount(EditText countInput) {
        try {
            return Integer.parseInt(countInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showCountMenu(View anchor, final EditText countInput) {
        View menu = LayoutInflater.from(this).inflate(R.layout.popup_gift_send_menu, null);
        // The last argument makes the popup focusable, and together with setOutsideTouchable a
        // touch outside it closes it.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < QUICK_IDS.length; i++) {
            // The count is copied into a final local so each anonymous listener keeps its own
            // value.
            final int count = QUICK_COUNTS[i];
            menu.findViewById(QUICK_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countInput.setText(Integer.toString(count));
                    popup.dismiss();
                }
            });
        }
        popup.setOutsideTouchable(true);
        // The menu opens below send_num_selector; picking a value replaces the typed count and
        // closes the menu.
        popup.showAsDropDown(anchor);
    }

    private void sendGift(final GiftInfo gift, final int count) {
        ArrayList<GiftSendDetail> details = new ArrayList<GiftSendDetail>();
        // The request takes a list of details, but only this gift's id and count are added.
        details.add(new GiftSendDetail(gift.id, count));
        showProgress(R.string.alter_posting_hint);
        GiftApi.sendGift(new ReqSendGift(feedsGuid, details), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result, ServerError2 error) {
                // Progress closes on every answer, whether it is a success or an error.
                dismissProgress();
                if (error == null) {
                    ToastUtil.makeText(GiftShopActivity.this, R.string.gift_send_success).show();
                    finish();
                } else if (error.getCode() == 4) {
                    // the server refuses a gift whose beans the sender does not have
                    showDouNotEnough();
                    // Reloading the balance after a refusal lets the local check use the server's
                    // current value on the next try.
                    loadDouLeft();
                }
            }
        });
    }

    private void showDouNotEnough() {
        final AlertCommentDialog alertDialog = new AlertCommentDialog(this);
        alertDialog.setMessage(R.string.gift_dou_not_enough);
        alertDialog.setPositiveButton(getString(android.R.string.ok), null);
        alertDialog.show();
    }

    @Override
    protected int getTitleResId() {
        return R.string.gift_shop_title;
    }
}
