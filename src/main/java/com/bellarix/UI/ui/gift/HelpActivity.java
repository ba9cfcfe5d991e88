/*
 * Loads help entries on create, or again from btn_reload, and lists their titles; tapping a title
 * shows that entry's title and content in an alert. The entries list and the ArrayAdapter's titles
 * are filled together in the same order. That shared order is how onItemClick maps a row position
 * back to the full entry.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellarix.UI.server.HelpApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.gift.HelpRecvPackage;
import com.bellarix.UI.server.bean.gift.HelpSendPackage;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

/**
 * 帮助中心: the help entries from the server (cmdcode 42) by title; a tap shows the entry's text.
 */
public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Kept in step with the adapter: index i here is the entry whose title is row i.
     */
    private ArrayList<HelpRecvPackage.HelpData> entries = new ArrayList<HelpRecvPackage.HelpData>();
    private ArrayAdapter<String> adapter;
    private PageStateHelper stateHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.help_ListView_all);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        stateHelper = new PageStateHelper(listView, findViewById(R.id.help_loading_container), this, this);

        loadHelp();
    }

    private void loadHelp() {
        stateHelper.showState(PageStateHelper.STATE_LOADING);
        // An empty HelpSendPackage is sent; no request fields are set here.
        HelpApi.modifyHelp(new HelpSendPackage(), new ResponseCallback<HelpRecvPackage>() {
            @Override
            public void onResponse(HelpRecvPackage result, ServerError2 error) {
                if (error != null) {
                    stateHelper.showState(PageStateHelper.STATE_ERROR);
                } else if (result == null || result.helpdata == null || result.helpdata.isEmpty()) {
                    // An empty answer leaves entries and the adapter as they were, only hidden
                    // behind the empty state.
                    stateHelper.setEmptyHint(R.string.global_list_no_more);
                    stateHelper.showState(PageStateHelper.STATE_EMPTY);
                } else {
                    // Both lists are cleared before being refilled, so a reload replaces the
                    // entries instead of appending to them.
                    entries.clear();
                    entries.addAll(result.helpdata);
                    adapter.clear();
                    for (HelpRecvPackage.HelpData entry : entries) {
                        adapter.add(entry.title);
                    }
                    stateHelper.showState(PageStateHelper.STATE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is read from entries rather than the adapter, because only entries holds
        // the content.
        HelpRecvPackage.HelpData entry = entries.get(position);
        AlertCommentDialog dialog = new AlertCommentDialog(this);
        dialog.setTitle(entry.title);
        dialog.setMessage(entry.content);
        dialog.setPositiveButton(getString(android.R.string.ok), null);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadHelp();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.help_center;
    }
}
