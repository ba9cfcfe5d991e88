/*
 * Splits a tag array into ViewPager pages of six tags, and each page is a FeedsTagFragment showing
 * them in a grid. The host activity must implement OnTagClickListener: each fragment reads the
 * current tag from it to set its highlight and passes grid clicks back to it. Each page's slice of
 * tags travels in the fragment arguments.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellarix.UI.ui.BaseFragment;
import com.xlt.bbg.library.R;

public class TagsPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_SIZE = 6;
    private String[] tags;
    private int pageCount;
    public TagsPagerAdapter(FragmentManager fm, String[] tags) {
        super(fm);
        this.tags = tags;
        if(tags == null || tags.length == 0){
            pageCount = 0;
        } else {
            // Ceiling division: 14 tags give 2 + 1 = 3 pages, and 12 tags give exactly 2.
            pageCount = tags.length / PAGE_SIZE + (tags.length % PAGE_SIZE == 0 ? 0 : 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return createPage(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment createPage(int position) {
        // Copies this page's slice. Example with 14 tags: position 2 gives start 12 and end
        // min(18, 14) = 14, so two tags.
        int start = PAGE_SIZE * position;
        int end = Math.min(PAGE_SIZE * (position + 1), tags.length);
        String[] pageTags = new String[end - start];
        for(int i = start, j = 0; i < end; i++, j++){
            pageTags[j] = tags[i];
        }
        return FeedsTagFragment.newInstance(pageTags);
    }

    public static class FeedsTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        private TagAdapter tagAdapter;
        private GridView gridView;

        public interface OnTagClickListener {
            public void onTagClicked(View tagView);
            public String getCurrentTag();
        }
        private OnTagClickListener listener;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Attaching to an activity that does not implement OnTagClickListener throws, so
            // listener is set once attached.
            if(!(activity instanceof OnTagClickListener)){
                throw new IllegalArgumentException(activity + " must implement interface " + OnTagClickListener.class.getSimpleName());
            } else listener = (OnTagClickListener) activity;
        }

        public static FeedsTagFragment newInstance(String[] tags){
            FeedsTagFragment tagPage = new FeedsTagFragment();
            Bundle data = new Bundle();
            // Tags travel in the arguments rather than a field, so a recreated fragment can read
            // them again.
            data.putStringArray("feeds_tags", tags);
            tagPage.setArguments(data);
            return tagPage;
        }

        @Override
        protected void onLazyLoad() {
            super.onLazyLoad();
            // Re-reads the selected tag from the listener (via getCurrentTag) so the highlight
            // follows changes made on other pages.
            tagAdapter.setSelectedTag(listener.getCurrentTag());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            String[] tags = getArguments().getStringArray("feeds_tags");
            View v = inflater.inflate(R.layout.fragment_feeds_tags_pager, container, false);
            gridView = (GridView) v.findViewById(R.id.list);
            // The adapter starts with the tag that is currently selected in the host.
            tagAdapter = new TagAdapter(getActivity(), tags, listener.getCurrentTag());
            gridView.setAdapter(tagAdapter);
            gridView.setOnItemClickListener(this);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked grid cell view is passed on, not the tag string.
            if(listener != null)listener.onTagClicked(view);
        }
    }
}
