/*
 * Shows a paged strip of feed tag labels with a row of radio-button dots that follows the current
 * page. onAttach takes the host activity as a checked-change listener, and onCreateView wires it
 * to the first tag checkbox and then builds the pages. setupPager adds one extra label after the
 * session's labels and hands them all to TagsPagerAdapter. setupDots then creates one dot per page
 * whose view id equals the page index, so the page listener can select a dot by position.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.feeds.adapter.TagsPagerAdapter;
import com.xlt.bbg.library.R;

public class FeedsTagsFragment extends BaseFragment {
    protected ViewPager pager;
    protected RadioGroup dotsGroup;
    Runnable pendingRunnable;
    private OnCheckedChangeListener checkedListener;

    public static FeedsTagsFragment newInstance() {
        return new FeedsTagsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_feeds_tags_container, container, false);

        pager = (ViewPager) v.findViewById(R.id.pager);
        // Dots are checked by view id, and setupDots gives dot i the id i, so a page position maps
        // straight to its dot. The null check covers a callback before dotsGroup is assigned
        // below.
        pager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (dotsGroup != null)
                    dotsGroup.check(position);
            }
        });
        dotsGroup = (RadioGroup) v.findViewById(R.id.dots);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.tag_first);
        // onAttach runs before onCreateView, so checkedListener already holds the host activity
        // here. setChecked(true) notifies it only if the box was not already checked.
        checkBox.setOnCheckedChangeListener(checkedListener);
        checkBox.setChecked(true);

        setupPager();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that lacks the interface fails at attach time, before the checkbox would be wired
        // with it.
        if (!(activity instanceof OnCheckedChangeListener))
            throw new IllegalArgumentException(
                    activity + " must implement interface " + OnCheckedChangeListener.class.getSimpleName());
        checkedListener = (OnCheckedChangeListener) activity;
    }

    private void setupPager() {
        // labels must be non-null, since its length sizes the copy. The copy keeps the session's
        // order and puts the add-tag label last: two labels give three pages, with the add label
        // at index 2.
        String[] labels = UserSession.session.getDynaLabels();

        String[] newLabels = new String[labels.length + 1];
        for (int i = 0; i < labels.length; i++) {
            newLabels[i] = labels[i];
        }
        newLabels[labels.length] = getResources().getString(R.string.post_type_tag_add);

        TagsPagerAdapter adapter = new TagsPagerAdapter(getChildFragmentManager(), newLabels);
        pager.setAdapter(adapter);

        // One dot per adapter page, so the dot count always follows getCount.
        setupDots(adapter.getCount());

        pager.setCurrentItem(0);
    }

    private void setupDots(int count) {
        dotsGroup.removeAllViews();

        final RadioGroup.LayoutParams dotParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < count; i++) {
            RadioButton dot = (RadioButton) inflater.inflate(R.layout.rb_feeds_dot, dotsGroup, false);
            // Ids 0 to count-1 are what dotsGroup.check(position) relies on.
            dot.setId(i);
            dotsGroup.addView(dot, dotParams);
        }
        dotsGroup.check(0);

    }
}
