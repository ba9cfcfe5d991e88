/*
 * Builds an emoji panel: a ViewPager with one GridView page per row of EMOJI_PAGES, a tab row that
 * both follows and drives the pager, and a backspace key. The host activity is picked up in
 * onAttach as the listener for emoji taps and backspace, and dropped in onDetach. A tapped emoji's
 * string is wrapped as an Emojicon and handed to the host, which edits its own text through the
 * static input and backspace helpers, so the fragment never touches any edit box itself.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.xlt.bbg.library.R;

/**
 * 表情面板
 * <br/>
 * Pages of emoji by category, with one tab per page and a backspace key. A tapped emoji goes to the
 * host activity's EmojiconGridFragment.OnEmojiconClickedListener, the backspace key to its
 * OnEmojiconBackspaceClickedListener; the host then calls input or backspace on its edit box.
 */
public class FeedsEmojiFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Every emoji page is a grid of this many columns.
     */
    private static final int COLUMNS = 7;

    /** 表情分类：人物、自然、物品、地点、符号 */
    private static final int[][] EMOJI_PAGES = {
            {0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x263A, 0x1F609, 0x1F60D, 0x1F618, 0x1F61A, 0x1F617,
                    0x1F619, 0x1F61C, 0x1F61D, 0x1F61B, 0x1F633, 0x1F601, 0x1F614, 0x1F60C, 0x1F612,
                    0x1F61E, 0x1F623, 0x1F622, 0x1F602, 0x1F62D, 0x1F62A, 0x1F625, 0x1F630, 0x1F605,
                    0x1F613, 0x1F629, 0x1F62B, 0x1F628, 0x1F631, 0x1F620, 0x1F621, 0x1F624, 0x1F616,
                    0x1F606, 0x1F60B, 0x1F637, 0x1F60E, 0x1F634, 0x1F632, 0x1F607, 0x1F60F, 0x1F44D,
                    0x1F44E, 0x1F44C, 0x1F44A, 0x270C, 0x1F44B, 0x1F44F, 0x1F64F, 0x1F476, 0x1F466,
                    0x1F467},
            {0x1F436, 0x1F43A, 0x1F431, 0x1F42D, 0x1F439, 0x1F430, 0x1F438, 0x1F42F, 0x1F428, 0x1F43B,
                    0x1F437, 0x1F42E, 0x1F435, 0x1F434, 0x1F411, 0x1F418, 0x1F43C, 0x1F427, 0x1F426,
                    0x1F424, 0x1F425, 0x1F414, 0x1F422, 0x1F41B, 0x1F41D, 0x1F41E, 0x1F40C, 0x1F420,
                    0x1F42C, 0x1F433, 0x1F490, 0x1F338, 0x1F337, 0x1F340, 0x1F339, 0x1F33B, 0x1F33A,
                    0x1F341, 0x1F343, 0x1F342, 0x1F344, 0x1F335, 0x1F334, 0x1F333, 0x1F331, 0x1F31E,
                    0x1F31D, 0x1F319, 0x2B50, 0x2600, 0x26C5, 0x2601, 0x26A1, 0x2614, 0x2744, 0x26C4,
                    0x1F308},
            {0x1F38D, 0x1F49D, 0x1F392, 0x1F393, 0x1F386, 0x1F383, 0x1F385, 0x1F384, 0x1F381, 0x1F389,
                    0x1F388, 0x1F3A5, 0x1F4F7, 0x1F4BB, 0x1F4F1, 0x260E, 0x1F4FA, 0x1F514, 0x23F0,
                    0x231A, 0x1F511, 0x1F4A1, 0x1F4D6, 0x1F4DA, 0x1F4DD, 0x270F, 0x1F3C0, 0x26BD,
                    0x1F3BE, 0x1F3B5, 0x1F3B8, 0x1F3B9, 0x1F3A8, 0x1F382, 0x1F370, 0x1F36D, 0x1F36C,
                    0x1F36B, 0x1F366, 0x1F34E, 0x1F34A, 0x1F353, 0x1F349, 0x1F347, 0x1F34C, 0x1F35A,
                    0x1F35C, 0x1F35E, 0x1F95B, 0x2615},
            {0x1F3E0, 0x1F3E1, 0x1F3EB, 0x1F3E2, 0x1F3E5, 0x1F3E6, 0x1F3EA, 0x1F3E8, 0x26EA, 0x1F3F0,
                    0x26FA, 0x1F307, 0x1F306, 0x1F305, 0x1F309, 0x1F3A0, 0x1F3A1, 0x26F2, 0x1F3A2,
                    0x1F6A2, 0x26F5, 0x2693, 0x1F680, 0x2708, 0x1F681, 0x1F682, 0x1F684, 0x1F687,
                    0x1F68C, 0x1F697, 0x1F695, 0x1F699, 0x1F69A, 0x1F693, 0x1F692, 0x1F691, 0x1F6B2,
                    0x1F6A5, 0x1F6A7},
            {0x2764, 0x1F494, 0x1F495, 0x1F496, 0x1F497, 0x1F498, 0x1F499, 0x1F49A, 0x1F49B, 0x1F49C,
                    0x2B55, 0x274C, 0x2757, 0x2753, 0x2755, 0x2754, 0x1F4AF, 0x1F197, 0x1F195, 0x1F193,
                    0x2705, 0x2714, 0x2716, 0x2795, 0x2796, 0x2797, 0x27A1, 0x2B05, 0x2B06, 0x2B07,
                    0x1F51D, 0x2122, 0x00A9, 0x00AE, 0x3030, 0x1F4A4, 0x1F4A2, 0x1F4A5, 0x1F4A6,
                    0x1F4A8, 0x1F4AB, 0x1F4AC}};

    private ViewPager pager;

    /**
     * Tab i belongs to page i of EMOJI_PAGES; both hold five entries, and the click and selection
     * loops rely on that order.
     */
    private View[] tabs;

    /**
     * Both listeners stay null when the host lacks the interface and are cleared on detach, so
     * every callback checks for null first.
     */
    private OnEmojiconBackspaceClickedListener backspaceListener;

    private EmojiconGridFragment.OnEmojiconClickedListener clickListener;

    /**
     * 删除键监听
     */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosts (FeedsDetailActivity, FeedsPostActivity, FeedsCommentActivity) implement both
        // listeners; a host without them gets no callbacks.
        if (activity instanceof OnEmojiconBackspaceClickedListener) {
            backspaceListener = (OnEmojiconBackspaceClickedListener) activity;
        }
        if (activity instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
            clickListener = (EmojiconGridFragment.OnEmojiconClickedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listeners means a click arriving after detach is dropped and the fragment
        // holds no reference to the old activity.
        backspaceListener = null;
        clickListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emojicons, container, false);
        pager = (ViewPager) view.findViewById(R.id.emojis_pager);
        // The fragment is its own page listener, so swiping updates the tabs through
        // onPageSelected.
        pager.setAdapter(new EmojiPagerAdapter());
        pager.setOnPageChangeListener(this);

        tabs = new View[]{view.findViewById(R.id.emojis_tab_1_people),
                view.findViewById(R.id.emojis_tab_2_nature),
                view.findViewById(R.id.emojis_tab_3_objects),
                view.findViewById(R.id.emojis_tab_4_cars),
                view.findViewById(R.id.emojis_tab_5_punctuation)};
        for (int i = 0; i < tabs.length; i++) {
            // Each click listener keeps its own copy of the index; tapping the third tab, for
            // example, calls setCurrentItem(2).
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }

        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key only reports the click; the host decides what to delete, usually by
                // calling backspace.
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });

        // The pager reports no selection for the page it starts on, so the first tab is marked
        // here by hand.
        onPageSelected(0);
        return view;
    }

    /**
     * 在光标处插入表情，有选中文字时替换选中部分
     */
    public static void input(EditText editText, Emojicon emojicon) {
        // A null box or emoji is ignored rather than thrown on.
        if (editText == null || emojicon == null) {
            return;
        }
        String emoji = emojicon.getEmoji();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the box has no cursor, so the emoji goes at the end.
        if (start < 0) {
            editText.append(emoji);
        } else {
            // The selection can run backwards: with start 5 and end 2, characters 2 to 5 are
            // replaced, and with start equal to end the emoji is simply inserted at the cursor.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
        }
    }

    /**
     * 删除光标前的一个字符（或一个表情），与键盘的删除键相同
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        // Only a key-down of the delete key is built and dispatched, so the edit box removes text
        // exactly as its own delete-key handling would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /**
     * Required by the page listener interface; scrolling needs no work here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab of the shown page is marked selected.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One grid of emoji per category.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per category row of EMOJI_PAGES.
            return EMOJI_PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new grid and adapter are built each time the pager asks for a page; nothing is
            // cached between calls.
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            final EmojiGridAdapter adapter = new EmojiGridAdapter(EMOJI_PAGES[position]);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is the grid's own, so the emoji string comes from this page's
                    // adapter; with no host listener the tap is dropped.
                    if (clickListener != null) {
                        clickListener.onEmojiconClicked(Emojicon.fromChars((String) adapter.getItem(position)));
                    }
                }
            });
            container.addView(grid);
            // The grid itself is the page's key object, which is why isViewFromObject compares
            // them directly.
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the grid is all the cleanup a page needs; it holds no other state.
            container.removeView((View) object);
        }
    }

    /**
     * The emoji of one page, each shown as text.
     */
    private static class EmojiGridAdapter extends BaseAdapter {
        /**
         * Built once per adapter from the code points, so getView only reads strings.
         */
        private final String[] emojis;

        EmojiGridAdapter(int[] codePoints) {
            emojis = new String[codePoints.length];
            for (int i = 0; i < codePoints.length; i++) {
                // Character.toChars gives one char for a code point up to 0xFFFF and a surrogate
                // pair of two chars above it, so each string is one or two chars long.
                emojis[i] = new String(Character.toChars(codePoints[i]));
            }
        }

        @Override
        public int getCount() {
            return emojis.length;
        }

        @Override
        public Object getItem(int position) {
            return emojis[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already has its size and padding, so only a new cell is set up.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // The 6dp top and bottom padding is turned into pixels for the device's screen
                // density.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        parent.getResources().getDisplayMetrics());
                view.setPadding(0, padding, 0, padding);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // The text is set on every call because a recycled cell still shows the emoji of its
            // old position.
            view.setText(emojis[position]);
            return view;
        }
    }
}
