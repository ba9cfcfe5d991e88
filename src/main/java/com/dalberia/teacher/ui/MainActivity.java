/*
 * Hosts the main screen: a bottom RadioGroup picks which of the layout's fixed fragments is shown,
 * and a shared action bar changes its title and post button with the tab. Tab changes go through
 * switchTab, which hides the other fixed fragments. It creates a new zone fragment when the zone
 * tab is picked and removes it when another tab is picked. The activity also listens on the
 * default EventBus for task changes and messages, shows one-time guide dialogs, and routes the
 * post target chosen in another activity. It asks for a second back press before it exits.
 */
package com.dalberia.teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberia.teacher.R;
import com.bellarix.UI.event.MessageEvent;
import com.bellarix.UI.event.TaskChangedEvent;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.ZoneFragment;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.PostTypeDialog;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.user.ChangePasswordActivity;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.PushHelper;
import com.bellarix.UI.util.FragmentUtil;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Used only as the what code of the message that marks the two-second exit window.
     */
    private static final int EXIT_MSG = 1000;

    private RadioButton homeTab;
    private RadioButton moreTab;
    private RadioGroup bottomTabGroup;
    private TextView actionBarTitle;
    private TextView msgNumberText;

    private View actionBar;
    private View actionBarPost;

    /**
     * Created on the main thread, so delayed messages go to the main looper. It has no
     * handleMessage, so a posted message serves only as a timer that hasMessages can check.
     */
    private Handler exitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a session or local database the activity cannot run. It logs out and finishes
        // before any view is set, so none of the fields below is set and no EventBus registration
        // happens.
        if (UserSession.session == null || LocalDatabase.getInstance() == null) {
            //判空处理
            UserSession.logout(false);
            finish();
        } else {
            setContentView(R.layout.activity_main);

           //友盟自动更新
            UmengUpdateAgent.setUpdateOnlyWifi(false);      // 在移动网络下，也进行升级提醒
            UmengUpdateAgent.setUpdateAutoPopup(true);      // 开启自动升级模式
            // No listener is set; with auto popup on, the update agent shows its own prompt.
            UmengUpdateAgent.setUpdateListener(null);
            UmengUpdateAgent.update(this);

            bottomTabGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
            // The listener must be set before the first tab is checked below, because that check
            // triggers the first switchTab and shows the initial fragment.
            bottomTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switchTab(checkedId);
                }
            });

            homeTab = (RadioButton) findViewById(R.id.main_bottom_home);
            moreTab = (RadioButton) findViewById(R.id.main_bottom_more);
            msgNumberText = (TextView) findViewById(R.id.tv_msg_number); //通知页面的消息个数

            actionBarTitle = (TextView) findViewById(R.id.actionbar_title);

            actionBar = findViewById(R.id.actionbar);
            actionBarPost = findViewById(R.id.actionbar_post);

            actionBarPost.setOnClickListener(this);

            // Checking the first button fires onCheckedChanged, so the first tab's fragment and
            // action bar state come from switchTab, not from the layout.
            RadioButton firstTab = (RadioButton) bottomTabGroup.getChildAt(0);
            firstTab.setChecked(true);

            EventBus.getDefault().register(this);

            // Push delivery is bound to the logged-in user name.
            PushHelper.bindAlias(this, UserSession.getUsername());

            ChangePasswordActivity.startIfFirstRun(this);

            updateMsgNumber();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press shows a toast and posts a message that stays pending for 2000 ms. A
        // second press while it is still pending goes to the normal back handling and leaves the
        // activity.
        if (exitHandler.hasMessages(EXIT_MSG)) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.main_exit_app, Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(EXIT_MSG, 2000L);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that started
        // the activity.
        setIntent(intent);
        Logger.info("main activity onNewIntent");
    }

    @Override
    public void onDestroy() {
        // Removes this subscriber from the default EventBus before the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 任务发生变化时通知刷新界面
     */
    public void onEventMainThread(TaskChangedEvent event) {
        updateMsgNumber();
    }


    public void onEventMainThread(MessageEvent event) {
        // Events without a message are dropped; otherwise the message acts on this activity
        // through opAction.
        if (event == null || event.message == null) {
            return;
        }
        event.message.opAction(this);
    }

    private void updateMsgNumber() {
        // The count comes from AccountManager as text. An empty string hides the badge, and any
        // other text is shown as is.
        String msgNumber = AccountManager.getInstance().getMsgNumber();
        if (msgNumber.equals("")) {
            msgNumberText.setVisibility(View.GONE);
        } else {
            msgNumberText.setVisibility(View.VISIBLE);
            msgNumberText.setText(msgNumber);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results that carry data are handled, and of those only the post-target
        // request.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case TeacherPostToActivity.REQUEST_POST_TO:
                    // The chosen target decides the next screen: if isGallery is set, the picture
                    // browser opens; otherwise the post editor opens. Both receive the same
                    // PostToParam.
                    PostToParam postTo = (PostToParam) data.getSerializableExtra("key_post_to");
                    if (postTo.isGallery) {
                        AllPicBrowserActivity.start(this, postTo);
                    } else {
                        FeedsPostActivity.start(this, postTo);
                    }
                    break;
            }
        }
    }

    /**
     * resID is the id of the checked RadioButton. The home, feeds, notice and more tabs toggle
     * fragments that stay in the layout, while the zone tab fills fragment_zone with a new
     * ZoneFragment. A zone fragment is never reused, so every other branch removes it when
     * present.
     */
    private void switchTab(int resID) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        final Fragment zoneFragment = fm.findFragmentById(R.id.fragment_zone);

        if (resID == R.id.main_bottom_home) {
            actionBarTitle.setText("");
            actionBar.setVisibility(View.GONE);

            // The flag is marked before the dialog is shown, so the guide appears only once even
            // if the tab is selected again.
            if (AccountManager.getInstance().shouldShowGuide("guide_home")) {
                AccountManager.getInstance().markGuideShown("guide_home");
                FragmentUtil.showDialog(this, GuideHomeDialog.newInstance(), "MainGuideDialog");
            }

            // The two chains differ only by remove(zoneFragment), which has something to remove
            // only after the zone tab has been opened.
            if (zoneFragment == null) {
                transaction.hide(fm.findFragmentById(R.id.fragment_notice))
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_bbg))
                        .show(fm.findFragmentById(R.id.fragment_home))
                        .commit();
            } else {
                transaction.hide(fm.findFragmentById(R.id.fragment_notice))
                        .remove(zoneFragment)
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_bbg))
                        .show(fm.findFragmentById(R.id.fragment_home))
                        .commit();
            }

        } else if (resID == R.id.main_bottom_feeds) {

            if (zoneFragment == null) {
                transaction.hide(fm.findFragmentById(R.id.fragment_notice))
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_bbg))
                        .commit();
            } else {
                transaction.hide(fm.findFragmentById(R.id.fragment_notice))
                        .remove(zoneFragment)
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_bbg))
                        .commit();
            }

            // Feeds is the only tab that shows the post button in the action bar.
            actionBar.setVisibility(View.VISIBLE);
            actionBarPost.setVisibility(View.VISIBLE);
            actionBarTitle.setText(R.string.main_menu_feeds);

            if (AccountManager.getInstance().shouldShowGuide("guide_feeds")) {
                AccountManager.getInstance().markGuideShown("guide_feeds");
                FragmentUtil.showDialog(this, GuideFeedsDialog.newInstance(), "GuideFeedsDialog");
            }
        } else if (resID == R.id.main_bottom_zone) {

            // replace drops any earlier fragment in the zone slot, so each visit starts with a new
            // ZoneFragment.
            transaction.hide(fm.findFragmentById(R.id.fragment_notice))
                    .hide(fm.findFragmentById(R.id.fragment_bbg))
                    .hide(fm.findFragmentById(R.id.fragment_mine))
                    .hide(fm.findFragmentById(R.id.fragment_home))
                    .replace(R.id.fragment_zone, ZoneFragment.newInstance())
                    .commit();

            actionBar.setVisibility(View.VISIBLE);
            actionBarPost.setVisibility(View.GONE);
            actionBarTitle.setText(R.string.main_menu_zone);

        } else if (resID == R.id.main_bottom_notice) {

            if (zoneFragment == null) {
                transaction.hide(fm.findFragmentById(R.id.fragment_bbg))
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_notice))
                        .commit();
            } else {
                transaction.remove(zoneFragment)
                        .hide(fm.findFragmentById(R.id.fragment_bbg))
                        .hide(fm.findFragmentById(R.id.fragment_mine))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_notice))
                        .commit();
            }

            actionBar.setVisibility(View.VISIBLE);
            actionBarPost.setVisibility(View.GONE);
            actionBarTitle.setText(R.string.main_menu_notice);
            // Opening notices hides the badge, sets the stored unread count to 0 and cancels the
            // notifications shown.
            msgNumberText.setVisibility(View.GONE);
            // 重置未读消息数量
            AccountManager.getInstance().setUnreadCount(0);
            MineDataManager.getInstance().cancelAllNotifications();
        } else if (resID == R.id.main_bottom_more) {

            if (zoneFragment == null) {
                transaction.hide(fm.findFragmentById(R.id.fragment_bbg))
                        .hide(fm.findFragmentById(R.id.fragment_notice))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_mine))
                        .commit();
            } else {
                transaction.remove(zoneFragment)
                        .hide(fm.findFragmentById(R.id.fragment_bbg))
                        .hide(fm.findFragmentById(R.id.fragment_notice))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_mine))
                        .commit();
            }

            // The more tab shows the mine fragment and hides the whole action bar.
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValueChanged(int messageType, int value) {
        switch (messageType) {
            case 3:
                final FragmentManager fm = getSupportFragmentManager();
                // Message type 3 jumps straight to the mine fragment without going through the tab
                // listener. The fragment_zone slot is empty until the zone tab has been opened, and
                // then the step that hides it is left out.
                final FragmentTransaction transaction = fm.beginTransaction();
                final Fragment zoneFragment = fm.findFragmentById(R.id.fragment_zone);
                if (zoneFragment != null) {
                    transaction.hide(zoneFragment);
                }
                transaction.hide(fm.findFragmentById(R.id.fragment_bbg))
                        .hide(fm.findFragmentById(R.id.fragment_notice))
                        .hide(fm.findFragmentById(R.id.fragment_home))
                        .show(fm.findFragmentById(R.id.fragment_mine))
                        .commit();
                homeTab.setChecked(false);
                moreTab.setChecked(true);
                actionBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_post:
                // Opens the dialog for choosing a post type. The button is shown only on the feeds
                // tab.
                FragmentUtil.showDialog(this, PostTypeDialog.newInstance(), "PostTypeDialog");
                break;
        }
    }

}
