/*
 * Full-screen pager that previews images and lets the user tick or untick them. It shares the
 * selected list, the limit and the original-quality flag with the host activity. onAttach takes
 * the host, and onCreateView inflates the layout, wires every control to this fragment's onClick
 * and copies the host's current selection into the list the pager pages through. Ticking the
 * checkbox and tapping an image both follow one path: the per-path map is written, the image is
 * added to or removed from the host's list, and the running size and the count label are
 * refreshed. Paging to an image reads its tick back from the path map.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = PreviewFragment.class.getSimpleName();
    /**
     * Bytes per kilobyte; formatSize divides by it once for K and twice for M.
     */
    private static final int KILOBYTE = 1024;

    private GalleryViewPager  viewPager;
    private CheckBox         originalCheckBox;
    private Button           useButton;
    private TextView         titleText;
    private TextView         selectedCountText;
    private CheckBox         selectCheckBox;
    private ImageView        backButton;
    private RelativeLayout   originalLayout;
    private ProgressBar      compressProgress;

    /**
     * Called with the host's original flag when the use button is pressed; with no listener set,
     * that button does nothing.
     */
    private AllPicFragment.SendListener useListener = null;

    /**
     * Pages shown by the pager. After setupAdapter this is the same list object as the adapter's
     * beans, and it is a copy of the host's selection, so removing an image from the host's list
     * leaves its page in place.
     */
    private ArrayList<ImageBean> images  = new ArrayList<ImageBean>();
    /**
     * Latest tick state keyed by image path; a path with no entry counts as unticked when its page
     * is shown.
     */
    private Map<String, Boolean>                selectionMap = new HashMap<String, Boolean>();
    private AlbumBean                           album;
    private int                                 startPosition;
    private boolean                             showPageIndex;

    /**
     * Sum of getSize() over images ticked here: it rises when an image is added to the host's list
     * and falls when one is removed.
     */
    private int                                 totalSize;
    private PictureAdapter                      adapter;

    /**
     * Set in onAttach; every method that reads or changes the shared selection goes through it, so
     * none of them may run before attach.
     */
    private AllPicFragment.FragmentHost         host;

    /**
     * Throws IllegalArgumentException when the activity does not implement FragmentHost, so later
     * code can use host without checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(getActivity() instanceof AllPicFragment.FragmentHost))
            throw new IllegalArgumentException(
                    activity + " must implement interface " + AllPicFragment.FragmentHost.class.getSimpleName());
        this.host = (AllPicFragment.FragmentHost) getActivity();
    }

    /**
     * Only stores the arguments; the values the preview reads come through the setters, and
     * setStartPosition must be called before onCreateView because setupAdapter reads it there.
     */
    public static PreviewFragment newInstance(Bundle bundle) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setUseListener(AllPicFragment.SendListener listener) {
        this.useListener = listener;
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setupAdapter: loadAlbum writes the title and setupAdapter sets
        // the select checkbox, and both views are found in initViews.
        View view = inflater.inflate(R.layout.fragment_pic_preview, container, false);
        initViews(view);
        setupAdapter();
        return view;
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * 加载相册
     *
     * @param bean
     */
    public void loadAlbum(AlbumBean bean) {
        // A null bean is ignored. Only images whose own selected flag is set are recorded in the
        // path map and added to totalSize.
        if (null != bean) {
            album = bean;
            images = bean.getImages();
            for (ImageBean b : host.getSelectedImages()) {
                if (b.isSelected()) {
                    selectionMap.put(b.getPath(), true);
                    totalSize += b.getSize();
                }
            }
            // On the call from setupAdapter the adapter does not exist yet, so nothing is
            // notified. The title always restarts at page 1, e.g. "1/5" for five images.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            titleText.setText("1/" + images.size());
        }
    }

    /**
     * @param startPosition the startPosition to set
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * @param isShowIndex the isShowIndex to set
     */
    public void setShowPageIndex(boolean isShowIndex) {
        this.showPageIndex = isShowIndex;
    }

    @Override
    public void onClick(View v) {

        // The back arrow and the title share one action: pop this fragment when the back stack has
        // entries, otherwise close the whole activity.
        if (v.getId() == R.id.iv_picture_preview_back || v.getId() == R.id.tv_picture_preview_title) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish(); //没有fragment，直接将activity也finish掉
            }
        } else if (v.getId() == R.id.preview_cb) {
            toggleOriginal();
        } else if (v.getId() == R.id.preview_relayout_original) {
            // A tap on the surrounding layout does not flip the checkbox, so after toggling, the
            // checkbox is set to match the host flag.
            toggleOriginal();
            originalCheckBox.setChecked(host.isOriginal());
        } else if (v.getId() == R.id.btn_use) {
            if (null != useListener) {
                // An empty selection only shows a toast; otherwise the listener receives the
                // original flag. The activity check keeps Toast from getting a null context.
                if (host.getSelectedImages().size() == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
                } else {
                    useListener.onSend(host.isOriginal());
                }
            }
        } else if (v.getId() == R.id.cb_picture_preview_select) {
            // The checkbox has just changed state. If it became ticked while the host list is
            // already at the limit, the tick is undone and a toast names the limit; e.g. with a
            // maximum of 9 and 9 chosen, a tenth is refused. Unticking is never blocked.
            if (host.getSelectedImages().size() >= host.getMaxCount() && selectCheckBox.isChecked()
                    && getActivity() != null) {
                selectCheckBox.setChecked(false);
                Toast.makeText(getActivity(), //
                        getResources().getString(R.string.image_beyong_limit, host.getMaxCount()), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The tick applies to the page now shown. The map is written first, then the host
                // list and totalSize change, then the count label.
                int currentPosition = viewPager.getCurrentItem();
                selectionMap.put(images.get(currentPosition).getPath(), selectCheckBox.isChecked());
                updateSelectedImage(selectCheckBox.isChecked());
                updateSelectedCount();
            }
        }
    }

    /**
     * Every control routes its clicks to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void initViews(View view) {
        viewPager = (GalleryViewPager) view.findViewById(R.id.galleryViewPager_image_viewer);
        useButton = (Button) view.findViewById(R.id.btn_use);
        originalCheckBox = (CheckBox) view.findViewById(R.id.preview_cb);
        titleText = (TextView) view.findViewById(R.id.tv_picture_preview_title);
        selectCheckBox = (CheckBox) view.findViewById(R.id.cb_picture_preview_select);
        backButton = (ImageView) view.findViewById(R.id.iv_picture_preview_back);
        originalLayout = (RelativeLayout) view.findViewById(R.id.preview_relayout_original);
        compressProgress = (ProgressBar) view.findViewById(R.id.compress_progressbar);
        selectedCountText = (TextView) view.findViewById(R.id.image_selected);

        viewPager.setOnPageChangeListener(this);
        originalCheckBox.setOnClickListener(this);
        selectCheckBox.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        originalLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);

        // FROM_POST labels the button as posting; any other mode labels it as sending.
        if (host.getMode() == AllPicBrowserActivity.FROM_POST) {
            useButton.setText(R.string.post_action);
        } else {
            useButton.setText(R.string.image_send);
        }
        // Fills the label at once so it shows the host's count before any change;
        // selectedCountText must already be found above.
        updateSelectedCount();
    }

    /**
     * 用已选图片建立相册并绑定适配器
     */
    private void setupAdapter() {
        // The pager pages over a fresh copy of the host's selection, so later adds and removes on
        // the host list do not shift or drop pages while previewing.
        AlbumBean bean = new AlbumBean();
        ArrayList<ImageBean> arrayList = new ArrayList<ImageBean>();
        arrayList.addAll(host.getSelectedImages());
        bean.setImages(arrayList);
        loadAlbum(bean);
        adapter = new PictureAdapter(getActivity(), images);
        viewPager.setAdapter(adapter);
        // false jumps straight to the page with no scroll animation. The bounds check keeps a
        // start position past the end, or an empty list, from being read.
        viewPager.setCurrentItem(startPosition, false);
        if (startPosition < images.size()) {
            selectCheckBox.setChecked(images.get(startPosition).isSelected());
        }
    }


    /**
     * 同步当前页图片的选中状态
     */
    private void updateSelection() {
        // Expects at least one page. The host list is changed only when there is no map entry yet
        // or the checkbox differs from it, so the same image is not added twice or its size
        // counted twice. The bean flag and the map entry are then set from the checkbox in every
        // case.
        int currentPosition = viewPager.getCurrentItem();
        if (!selectionMap.containsKey(images.get(currentPosition).getPath())) {
            updateSelectedImage(selectCheckBox.isChecked());
        } else {
            if (selectCheckBox.isChecked() != selectionMap.get(images.get(currentPosition).getPath())) {
                updateSelectedImage(selectCheckBox.isChecked());
            }
        }
        images.get(currentPosition).setSelected(selectCheckBox.isChecked());
        selectionMap.put(images.get(currentPosition).getPath(), selectCheckBox.isChecked());
    }


    private void updateSelectedCount() {
        // Shows the host's selected count against its maximum, e.g. 3 and 9, through the
        // image_select_count format.
        String text = getString(R.string.image_select_count, host.getSelectedImages().size(), host.getMaxCount());
        selectedCountText.setText(text);
    }

    /**
     * 把当前页图片加入或移出已选列表，并更新总大小
     *
     * @param isSelected
     */
    private void updateSelectedImage(boolean isSelected) {
        // Acts on the page the pager shows, not on a passed position. Adding does not check for an
        // existing entry, so callers compare against the map first. Removing takes out the first
        // equal element and only runs when the host list is non-empty. For a 2048-byte image,
        // ticking raises totalSize by 2048 and unticking lowers it by 2048.
        int currentPosition = viewPager.getCurrentItem();
        int imageSize = images.get(currentPosition).getSize();

        images.get(currentPosition).setSelected(isSelected);
        if (isSelected) {
            host.getSelectedImages().add(images.get(currentPosition));
            totalSize += imageSize;
        } else {
            if (host.getSelectedImages().size() != 0) {
                host.getSelectedImages().remove(images.get(currentPosition));
                totalSize -= imageSize;
            }
        }
    }



    /**
     * 切换【原图】按钮状态
     */
    private void toggleOriginal() {

        // The host flag flips first. Only while the host list is below its limit does switching
        // original on also tick the shown image; e.g. with 3 of 9 chosen, turning original on over
        // an unticked page ticks it, and updateSelection brings the count to 4. At the limit the
        // tick is left alone. The count label is refreshed in every case.
        host.setOriginal(!host.isOriginal());
        if (host.getSelectedImages().size() < host.getMaxCount()) {
            if (host.isOriginal()) {
                selectCheckBox.setChecked(true);
            }
            updateSelection();
        }
        updateSelectedCount();
    }



    /**
     * @param size
     */
    private String formatSize(int size) {
        // Over 1 MB gives megabytes with two decimals, e.g. 1572864 gives "(1.50M)". Over 1 KB
        // gives whole kilobytes, e.g. 2048 gives "(2K)". Because both tests are strict, 1024 bytes
        // or less gives an empty string.
        String tsize = "";
        if (size > KILOBYTE * KILOBYTE) {
            tsize = "(" + new DecimalFormat("##0.00").format(size * 1.0f / (KILOBYTE * KILOBYTE)) + "M)";
        } else if (size > KILOBYTE) {
            tsize = "(" + size / KILOBYTE + "K)";
        }
        return tsize;
    }

    /*
     * Callbacks
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // A path with no map entry shows as unticked. The original checkbox is re-synced from the
        // host flag on every page change.
        if (selectionMap.containsKey(images.get(position).getPath()) && selectionMap.get(images.get(position).getPath())) {
            selectCheckBox.setChecked(true);
        } else {
            selectCheckBox.setChecked(false);
        }
        if (host.isOriginal()) {
            originalCheckBox.setChecked(true);
        } else {
            originalCheckBox.setChecked(false);
        }
        // Titles count from 1, so position 2 of five pages shows "3/5". With showPageIndex off,
        // the title stays as loadAlbum set it.
        if (showPageIndex) {
            titleText.setText(String.valueOf(position + 1) + "/" + images.size());
        }
    }


    /**
     * 图片查看的适配器
     */
    public class PictureAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * Image views taken down by destroyItem, held for reuse by bindImage.
         */
        LinkedList<ImageView>       recycledViews = new LinkedList<ImageView>();
        /**
         * Views now in the pager, keyed by page position; instantiateItem binds a page only when
         * its position is absent here.
         */
        Map<Integer, ImageView>     activeViews   = new HashMap<Integer, ImageView>();

        /**
         * Replaced in the constructor by the list passed in, which setupAdapter passes as the
         * fragment's images.
         */
        ArrayList<ImageBean> beans   = new ArrayList<ImageBean>();

        Context                     context;

        /**
         * The list is stored as given, so changes made to that list show through getCount and the
         * pages.
         */
        public PictureAdapter(Context context, ArrayList beans) {
            this.context = context;
            this.beans = beans;
        }

        /**
         * @see PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return beans.size();
        }

        /**
         * @see PagerAdapter#destroyItem(View, int, Object)
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Only a page still held in the map is taken down; its view leaves the pager and goes
            // to the end of the pool.
            if (activeViews.get(position) != null) {
                ImageView childView = activeViews.remove(position);
                ((ViewPager) container).removeView(childView);
                recycledViews.addLast(childView);
            }
        }

        /**
         * 如果pool中有足够缓存的view，取缓存的view再加载，如果没有，新建一个
         *
         * @param pos
         * @param container
         */
        private void bindImage(int pos, View container) {
            ImageView child = null;
            // A pooled view is reused only once the pool holds at least three, and the oldest is
            // taken. Otherwise a new view is made and given the tap listener, which pooled views
            // already carry.
            if (recycledViews.size() >= 3) {
                child = recycledViews.poll();
            }
            if (child == null) {
                child = new ImageView(context);
                child.setOnClickListener(this);
            }
            // The later FIT_CENTER call is the scale type that stays in effect.
            child.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageBean bean = beans.get(pos);
            String uri = TextUtils.isEmpty(bean.getPath()) ? bean.getFallbackPath() : bean.getPath();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Before the pager is laid out its width and height are 0, so the screen size is used
            // instead.
            int containerWidth = container.getWidth() > 0 ? container.getWidth() : dm.widthPixels;
            int containerHeight = container.getHeight() > 0 ? container.getHeight() : dm.heightPixels;
            child.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, containerHeight));
            child.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage("file://" + uri, child, ImageOptions.localImageOptions);

            // The tag is the page position read by onClick, and the map entry lets instantiateItem
            // find the view.
            child.setTag(pos);
            activeViews.put(pos, child);
        }

        /**
         * @see PagerAdapter#finishUpdate(View)
         */
        @Override
        public void finishUpdate(View container) {
        }

        /**
         * @see PagerAdapter#instantiateItem(View, int)
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // The tag is set again because a view from the map may be reused. The view is added at
            // index 0 and returned as the page key, which isViewFromObject matches by identity.
            if (activeViews.get(position) == null) {
                bindImage(position, container);
            }

            ImageView child = activeViews.get(position);

            child.setTag(position);
            ((ViewPager) container).addView(child, 0);
            return child;
        }

        /**
         * @see PagerAdapter#isViewFromObject(View, Object)
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * @param position
         * @return map中的view
         */
        public View getItemView(int position) {
            // Gives null for any position not currently instantiated.
            return activeViews.get(position);
        }

        /**
         * @see PagerAdapter#startUpdate(View)
         */
        @Override
        public void startUpdate(View container) {
        }

        /**
         * @see PagerAdapter#saveState()
         */
        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager restores no page state.
            return null;
        }

        /**
         * @see PagerAdapter#restoreState(Parcelable, ClassLoader)
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public void onClick(View v) {

            // A tap on an image toggles that page's selection; a tag of -1 or past the end is
            // ignored. Selecting at the host limit is refused with a toast and the checkbox is
            // unticked, while unselecting is always allowed. Otherwise the bean, checkbox, map,
            // host list and count all change together.
            if (v.getTag() != null) {
                int position = (Integer) v.getTag();
                if (position != -1 && position < images.size()) {
                    boolean selected = false;
                    if (images.get(position).isSelected()) {
                        selected = false;
                    } else {
                        selected = true;
                    }

                    if (selected && host.getSelectedImages().size() >= host.getMaxCount()
                            && getActivity() != null) {
                        selectCheckBox.setChecked(false);
                        Toast.makeText(getActivity(), //
                                getResources().getString(R.string.image_beyong_limit, host.getMaxCount()),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        images.get(position).setSelected(selected);
                        selectCheckBox.setChecked(selected);
                        selectionMap.put(images.get(position).getPath(), selected);
                        updateSelectedImage(selected);
                        updateSelectedCount();
                    }

                }
            }

        }
    }

}
