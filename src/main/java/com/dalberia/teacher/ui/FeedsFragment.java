/*
 * Hosts a three-tab feed screen: a row of radio buttons in a horizontal scroller above a ViewPager
 * whose pages are feed lists for class, child and kindergarten. Each button's id equals its tab
 * index and page position, which is how selection passes both ways between the radio group and the
 * pager, with the row scrolled so the chosen tab sits centred. The pager adapter is created
 * lazily, only once the fragment is visible and its view exists. A label counts unfinished pending
 * posts, refreshed on every FeedsEvent from the EventBus and after opening the task screen, and a
 * host activity implementing OnTabSelectedListener hears each tab change.
 */
package com.dalberia.teacher.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.FeedsTaskActivity;
import com.bellarix.UI.ui.feeds.view.DotRadioButton;
import com.bellarix.UI.util.Logger;

import de.greenrobot.event.EventBus;

public class FeedsFragment extends BaseFragment {

    /**
     * Order fixes each tab's index, radio-button id and page position; the length sets the page
     * count and divides the screen width among the tabs.
     */
    private static final String[] TAB_TITLES = new String[]{"班级", "宝宝", "幼儿园"};

    public static FeedsFragment newInstance() {
        FeedsFragment fragment = new FeedsFragment();
        // Sets the BaseFragment lazyLoad flag; the pages themselves are attached only in
        // onLazyLoad.
        fragment.lazyLoad = true;
        return fragment;
    }

    protected ViewPager pager;
    protected RadioGroup titleGroup;
    public HorizontalScrollView titleContainer;
    SectionsPagerAdapter pagerAdapter;
    private TextView postProgress;
    private OnTabSelectedListener tabListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is cleared when the host does not implement the interface, so every call
        // site checks it for null.
        if (getActivity() instanceof OnTabSelectedListener) {
            tabListener = (OnTabSelectedListener) getActivity();
        } else {
            tabListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so FeedsEvent posts reach
        // onEventMainThread across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // A swipe checks the button whose id equals the new page, which runs the group's listener
        // below and so scrolls the tab row and notifies the host.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (titleGroup != null) {
                    titleGroup.check(position);
                }
            }
        });

        titleContainer = (HorizontalScrollView) view.findViewById(R.id.title_container);
        titleGroup = (RadioGroup) view.findViewById(R.id.titles);
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 means no button is checked, as after setupTabs, and is not a page index.
                if (checkedId != -1) {
                    pager.setCurrentItem(checkedId);
                    scrollToTab(checkedId);
                    if (tabListener != null) {
                        tabListener.onTabSelected(checkedId);
                    }
                }
            }
        });
        // Buttons must be added before check(0) can find id 0; when savedInstanceState is present
        // no tab is checked here.
        setupTabs();
        if (savedInstanceState == null) {
            titleGroup.check(0);// 第一个选项
        }
        postProgress = (TextView) view.findViewById(R.id.post_progress);
        // The initial count is shown as soon as the label is found; later refreshes come from
        // events and clicks.
        updatePostProgress();
        postProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedsTaskActivity.start(getActivity());
                updatePostProgress();
            }
        });
        // Repeated here because onLazyLoad does nothing until titleContainer is set, which happens
        // only in this method.
        onLazyLoad();
        return view;
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the label can be updated directly.
     */
    public void onEventMainThread(FeedsEvent event) {
        if (event != null) {
            updatePostProgress();
        }
    }

    /**
     * Counts pending feeds not yet finished, e.g. 3 pending with one STATUS_FINISHED shows 2.
     * The label is hidden when the count is 0.
     */
    private void updatePostProgress() {
        int unfinishedCount = 0;
        for (Feeds feeds : FeedsApi.getAllPendingFeeds()) {
            if (feeds.taskStatus != TaskBase.STATUS_FINISHED) {
                unfinishedCount++;
            }
        }
        Logger.debug("updatePostProgress" + unfinishedCount);
        if (unfinishedCount == 0) {
            postProgress.setVisibility(View.GONE);
        } else {
            postProgress.setVisibility(View.VISIBLE);
            postProgress.setText(getString(R.string.post_feeds_progress, unfinishedCount));
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // the pager adapter is only created once the fragment is visible
        if (getUserVisibleHint() && titleContainer != null) {
            // titleContainer is set only in onCreateView, so the check above keeps pager from
            // being null here; the adapter check makes repeated calls keep the first adapter.
            if (pager.getAdapter() == null) {
                pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
                pager.setAdapter(pagerAdapter);
            }
        }
    }

    /**
     * Pages go through the child fragment manager; FragmentStatePagerAdapter keeps the saved state
     * of off-screen pages rather than the whole fragments.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragmentForPosition(position);
        }

        @Override
        public int getCount() {
            // 班级、宝宝、幼儿园.
            return TAB_TITLES.length;
        }

        /**
         * Needs UserSession.session with at least one classdata and one schooldata entry; a null
         * session or an empty array throws here. Only the first class and school are used.
         * Positions 0 to 2 give DTYPE_CLASS, DTYPE_BB, DTYPE_SCHOOL; others give DTYPE_CLASS.
         */
        public Fragment createFragmentForPosition(int position) {
            RspLogin session = UserSession.session;
            int classId = session.classdata[0].classid;
            int schoolId = session.schooldata[0].uid; // 获取幼儿園id
            if (position == 0) {
                return FeedsListFragment.newInstance(Feeds.DTYPE_CLASS, 0, classId, schoolId);
            } else if (position == 1) {
                return FeedsListFragment.newInstance(Feeds.DTYPE_BB, 0, classId, schoolId);
            } else if (position == 2) {
                return FeedsListFragment.newInstance(Feeds.DTYPE_SCHOOL, 0, classId, schoolId);
            } else {
                return FeedsListFragment.newInstance(Feeds.DTYPE_CLASS, 0, classId, schoolId);
            }
        }

    }

    /**
     * Tab width is the display width split evenly, e.g. 1080 px / 3 tabs = 360 px each; buttons
     * are rebuilt from scratch so repeated calls never duplicate them, and check(-1) leaves none
     * selected.
     */
    private void setupTabs() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() / TAB_TITLES.length;
        titleGroup.removeAllViews();
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < TAB_TITLES.length; i++) {

            RadioButton rb = (RadioButton) inflater.inflate(R.layout.rb_feeds_dalberia_title, titleGroup, false);
            // The id equals the index, the link both the pager and the group listeners rely on.
            rb.setId(i);
            rb.setText(TAB_TITLES[i]);
            titleGroup.addView(rb, lp);

        }
        titleGroup.check(-1);

    }

    private void setTabDot(int position, boolean dot) {
        DotRadioButton rb = (DotRadioButton) titleGroup.findViewById(position);
        if (rb != null) {
            rb.setDot(dot);
        }
    }

    /**
     * Pending centring scroll, kept so a newer tab selection can cancel one that has not run yet.
     */
    Runnable scrollRunnable;

    /**
     * The cast needs rb_feeds_dalberia_title to inflate a DotRadioButton. The scroll is posted so
     * the tab has been laid out before getLeft and getWidth are read.
     */
    private void scrollToTab(int checkedId) {
        final DotRadioButton rb = (DotRadioButton) titleGroup.findViewById(checkedId);
        if (scrollRunnable != null) {
            titleContainer.removeCallbacks(scrollRunnable);
        }
        if (rb != null) {
            scrollRunnable = new Runnable() {

                @Override
                public void run() {
                    // Centres the tab: with left 720, width 360 and a 720-wide container, x = 720
                    // - (720 - 360) / 2 = 540.
                    int x = rb.getLeft() - (titleContainer.getWidth() - rb.getWidth()) / 2;
                    titleContainer.smoothScrollTo(x, 0);
                    // Cleared once run so the next call has nothing to remove.
                    scrollRunnable = null;
                }
            };
            titleContainer.post(scrollRunnable);
        }
    }

    /**
     * Entry point for callers outside the fragment; the listener is still told when the view does
     * not exist yet and pager is null.
     */
    public void selectTab(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
            scrollToTab(position);
        }
        if (tabListener != null) {
            tabListener.onTabSelected(position);
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(int position);
    }

}
