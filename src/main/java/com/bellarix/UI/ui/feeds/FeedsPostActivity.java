/*
 * Lets the user compose a feed post from photos, text, an optional tag and a post target, then
 * submits it through FeedsApi and closes. A first launch opens the photo picker at once, and
 * cancelling that pick finishes the screen. ImageAdapter holds the chosen photos plus a trailing
 * add tile, and each change to it calls refreshPostState, which toggles the send button and the
 * shown post time. The soft keyboard, the emoji panel and the tag panel share one slot: onResize
 * reads keyboard state from layout changes, and the emojiPanelRequested flag, set by the buttons,
 * decides whether the panel opens once the keyboard is gone. Results from the picker, the preview,
 * the add-tag screen and the target chooser all return through onActivityResult.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MultiMediaItem;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.adapter.TagAdapter;
import com.bellarix.UI.ui.feeds.adapter.TagsPagerAdapter;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.feeds.image.ImageBean;
import com.bellarix.UI.ui.widget.ResizeRelativeLayout;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.Date;

public class FeedsPostActivity extends BaseFragmentActivity implements OnClickListener,
        OnItemClickListener, OnItemLongClickListener, OnCheckedChangeListener,
        FeedsEmojiFragment.OnEmojiconBackspaceClickedListener, TagsPagerAdapter.FeedsTagFragment.OnTagClickListener,
        ResizeRelativeLayout.OnResizeListener, EmojiconGridFragment.OnEmojiconClickedListener {
	/**
	 * Request codes routed through onActivityResult. TeacherPostToActivity.REQUEST_POST_TO, used
	 * by the target choosers, shares the same switch, so new codes must not collide with it.
	 */
	private static final int REQUEST_PICK_PICS = 1003;
	private static final int REQUEST_PICK_MORE_PICS = 1004;
    private static final int REQUEST_PREVIEW_PICS = 1005;
    private static final int REQUEST_ADD_TAG = 1006;

    public static final String EXTRA_POST_TO = "key_post_to";
    public static final String EXTRA_SELECTED_PATH = "key_selected_path";
    /**
     * Cap on selected photos. It bounds the picker's limit in pickImages and decides in
     * ImageAdapter.getCount whether the add tile is still shown.
     */
    public static final int MAX_PICS = 9;

    /**
     * Current tag text. It is null until the first selection, becomes "" when cleared, and goes
     * out with the post as dynatag when not empty.
     */
    private String tagName;
    /**
     * Holder of the tag shown as selected in the tag panel, so selectTag can unmark it. It is null
     * for a tag that came from the add-tag screen.
     */
    private TagAdapter.TagHolder selectedTagHolder = null;
    // 默认的标签
    private boolean tagDefault = true;

    private PostToParam postToParam;
    private TextView postWhenView;
    private TextView postToView;

    // 顶部的表情键盘
    private View postTypeTop;
    private TextView emojiTopButton;
    private TextView tagTopButton;
    private TextView tagSelectedTopButton;

    // 底部的表情键盘
    private TextView emojiBottomButton;
    private TextView keyboardBottomButton;
    private TextView tagBottomButton;
    private TextView tagSelectedBottomButton;

    private Fragment emojiFragment;
    private Fragment tagFragment;
    private EmojiconEditText contentEdit;
    private ResizeRelativeLayout inputContainer;

    /**
     * Smallest height in px for the emoji panel when it opens without a measured keyboard height
     * to copy.
     */
    private int minPanelHeight;
    private View emojiContainer;
    private View emojiPanel;

    private GridView imageGrid;
    private ImageAdapter imageAdapter;
    private AbsListView.LayoutParams imageLayoutParams;
    private AlertCommentDialog dialog;
    /**
     * Position of the photo picked by a long press, read later by deleteListener.
     */
    private int selectedIndex = 0;
    private int imageSize;
    /**
     * True while a picker or preview is open. It makes onItemClick ignore taps until
     * onActivityResult clears it.
     */
    private boolean browsing = false;
    /**
     * Whether the user chose to send originals. It is passed to the picker and preview, updated
     * from their results and copied into the post.
     */
    private boolean originalImage = false;
    /**
     * Value of h from the first resize that shrank the layout, and 0 until then. Later resizes at
     * or below it still count as the keyboard being shown.
     */
    private int shrunkHeight = 0;
    /**
     * Set by onResize only. The emoji and tag buttons read it to choose between hiding the
     * keyboard first or opening the panel at once.
     */
    private boolean keyboardShown = false;
    /**
     * Set when a button asks for the emoji or tag panel. If it is still set when onResize sees the
     * keyboard gone, the panel opens in the keyboard's place. showEmojiPanelRunnable clears it.
     */
    private boolean emojiPanelRequested = false;

    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs while the keyboard is up. The panel goes, the container stays visible and the bottom
     * bar shows the emoji button again instead of the keyboard button.
     */
    private Runnable hideEmojiPanelRunnable = new Runnable() {
        @Override
        public void run() {
            emojiPanel.setVisibility(View.GONE);
            emojiContainer.setVisibility(View.VISIBLE);
            emojiBottomButton.setVisibility(View.VISIBLE);
            keyboardBottomButton.setVisibility(View.GONE);
        }
    };
    /**
     * Opens the panel and shows the keyboard button so the user can switch back. It is posted to
     * the handler, so it runs after the current layout or click handling has finished.
     */
    private Runnable showEmojiPanelRunnable = new Runnable() {
        @Override
        public void run() {
            emojiPanelRequested = false;
            emojiPanel.setVisibility(View.VISIBLE);
            emojiContainer.setVisibility(View.VISIBLE);

            emojiBottomButton.setVisibility(View.GONE);
            keyboardBottomButton.setVisibility(View.VISIBLE);

            emojiContainer.requestLayout();
        }
    };

    /**
     * Opens the composer for the given target. The PostToParam travels as a Serializable extra.
     */
    public static void start(Context context, PostToParam params) {
        Intent intent = new Intent(context, FeedsPostActivity.class);
        intent.putExtra(EXTRA_POST_TO, params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_post);

        Intent intent = getIntent();
        if (intent != null) {
            // postToParam stays null if the extra is missing.
            postToParam = (PostToParam) intent.getSerializableExtra(EXTRA_POST_TO);
        }

        initActionBar();
        initViews();
        initImageGrid();

        if (savedInstanceState != null) {
            ArrayList<ImageBean> selectedPaths = savedInstanceState
                    .getParcelableArrayList(EXTRA_SELECTED_PATH);
            if (selectedPaths != null) {
                // Restores the photos kept by onSaveInstanceState.
                imageAdapter.setImages(selectedPaths);
            }
        }

        // A first create launches the picker; a restore keeps what was composed. A cancelled
        // result for this request finishes the activity.
        if (savedInstanceState == null) {
            pickImages(REQUEST_PICK_PICS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open emoji or tag panel and brings back the top bar. Only a
        // later press leaves the screen, and it asks for confirmation when there is content to
        // lose.
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            emojiContainer.setVisibility(View.GONE);
            postTypeTop.setVisibility(View.VISIBLE);
        } else if (!refreshPostState()) {
            hideSoftInput(contentEdit);
            finish();
        } else {
            showConfirmDialog(R.string.alter_post_cancel, cancelListener);
        }
    }

    /**
     * Confirm action for discarding the draft. It dismisses the shared dialog before leaving.
     */
    private OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            hideSoftInput(contentEdit);
            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result, cancelled or not, ends the browsing state so the grid takes taps again.
        browsing = false;
        if (resultCode != RESULT_OK || data == null) {
            // Only the first pick finishes the screen on cancel. A cancelled add-more, preview,
            // tag or target result leaves the draft as it was.
            if (requestCode == REQUEST_PICK_PICS) {
                finish();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_PICS:
            case REQUEST_PICK_MORE_PICS:
                originalImage = data.getBooleanExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, false);
                ArrayList<ImageBean> imageBeans = data
                        .getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                // Picker results add to the current selection. The picker was capped at the free
                // slots, so the total stays within MAX_PICS.
                imageAdapter.addImages(imageBeans);
                break;
            case REQUEST_PREVIEW_PICS:
                originalImage = data.getBooleanExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, false);
                imageBeans = data.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                // The preview returns the full list after the user's edits, so the selection is
                // replaced with a new adapter rather than merged.
                imageAdapter = new ImageAdapter(this);
                imageAdapter.setImages(imageBeans);
                imageGrid.setAdapter(imageAdapter);
                break;
            case REQUEST_ADD_TAG:
                String newTag =  data.getStringExtra(FeedsAddTagActivity.EXTRA_NEW_TAG);
                if (!TextUtils.isEmpty(newTag)) {
                    // A tag typed on the add-tag screen has no holder in the panel, so none is
                    // marked.
                    selectTag(newTag, null);
                }
                break;
            // Result from the target chooser (TeacherPostToActivity or FeedsPostToActivity), which
            // returns the edited PostToParam.
            case TeacherPostToActivity.REQUEST_POST_TO:
                postToParam = (PostToParam) data.getSerializableExtra(EXTRA_POST_TO);
                refreshPostToLabel();
                break;
            default:
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo list across recreation. onCreate reads it back under the same key.
        if (imageAdapter.getImages() != null) {
            outState.putParcelableArrayList(EXTRA_SELECTED_PATH, imageAdapter.getImages());
        }
    }

    public void onEventMainThread(FeedsListEvent event) {
    }

    @Override
    protected int getTitleResId() {
        return R.string.post_title;
    }

    @Override
    protected int getRightTextResId() {
        return R.string.post_action;
    }

    @Override
    protected void onBackClick() {
        // Same rule as the back key: leave at once when there is nothing to send, or confirm
        // first.
        if (!refreshPostState()) {
            hideSoftInput(contentEdit);
            finish();
        } else {
            showConfirmDialog(R.string.alter_post_cancel, cancelListener);
        }
    }

    @Override
    protected void onRightClick(View view) {
        // Also refreshes the button state and time label. Returns early when there is neither
        // trimmed text nor a photo.
        if (!refreshPostState()) {
            ToastUtil.makeText(this, R.string.alter_post_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a valid target the user is sent to the target chooser by simulating a tap on its
        // row.
        if (postToParam == null || !postToParam.isValid()) {
            ToastUtil.makeText(this, R.string.post_to_select).show();
            findViewById(R.id.post_to_container).performClick();
            return;
        }

        // Disabled so a second tap cannot post twice. submitFeeds finishes the activity.
        rightTextView.setEnabled(false);
        // A count above 1 means at least one real photo besides the add tile. Each ImageBean is
        // wrapped as a MultiMediaItem attachment.
        if (imageAdapter.getCount() > 1) {
            ArrayList<ImageBean> imageBeans = imageAdapter.getImages();
            ArrayList<MultiMediaItem> multimedias = new ArrayList<MultiMediaItem>();
            for(ImageBean imageBean : imageBeans){
                multimedias.add(new MultiMediaItem(imageBean));
            }
            submitFeeds(multimedias);
        } else {
            submitFeeds(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag buttons show the tag fragment in the shared panel. With the keyboard up they
        // only hide it, and onResize opens the panel once the layout grows back. Otherwise the
        // panel opens on the next loop pass.
        if (id == R.id.ib_tag || id == R.id.ib_tag_selected) {
            getSupportFragmentManager().beginTransaction().show(tagFragment).hide(emojiFragment).commit();

            if (keyboardShown) {
                emojiPanelRequested = true;
                hideSoftInput(contentEdit);
            } else {
                emojiPanelRequested = true;
                postTypeTop.setVisibility(View.INVISIBLE);
                handler.post(showEmojiPanelRunnable);
            }
        }

        // With the keyboard up both emoji buttons swap it for the panel. With it down only the top
        // button (tag 1) opens the panel, while the bottom one (tag 0) does nothing.
        if (id == R.id.ib_emoji) {
            if (keyboardShown) {
                getSupportFragmentManager().beginTransaction().show(emojiFragment).hide(tagFragment).commit();

                emojiPanelRequested = true;
                hideSoftInput(contentEdit);
            } else if (((Integer) v.getTag()) == 1) {
                getSupportFragmentManager().beginTransaction().show(emojiFragment).hide(tagFragment).commit();
                emojiPanelRequested = true;
                postTypeTop.setVisibility(View.INVISIBLE);
                handler.post(showEmojiPanelRunnable);
            }
        }

        if (id == R.id.ib_keyboard) {
            if (!keyboardShown) {
                showSoftInputDelayed(contentEdit);
            }
        }
        // The else here belongs only to the target row check: a tap on any other view, such as the
        // panel itself, moves focus to the text box. For group key 1 the target row has no
        // listener, and the chooser is not opened.
        if (id == R.id.post_to_container) {
            if (UserSession.getGroupKey() != 1) {
                TeacherPostToActivity.startPostTo(this, postToParam);
            }
       } else {
            if (!contentEdit.hasFocus()) {
                contentEdit.requestFocus();
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        FeedsEmojiFragment.backspace(contentEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(contentEdit, emojicon);
    }

    /**
     * Detects the soft keyboard from layout changes. Example: oldh 1800 and h 1000 mark the
     * keyboard as shown, shrunkHeight becomes 1000 and the panel gets 800 px, the space the
     * keyboard took. An h at or above oldh and above a known shrunkHeight means the keyboard is
     * hidden.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // Starts from false each call, so only the checks below can report the keyboard as shown.
        keyboardShown = false;
        if (h < oldh && oldh > 0 && shrunkHeight == 0) {
            shrunkHeight = h;
        }
        if (h < oldh) {
            keyboardShown = true;
        } else if (h <= shrunkHeight && shrunkHeight != 0) {
            keyboardShown = true;
        }

        if (keyboardShown) {
            postTypeTop.setVisibility(View.INVISIBLE);
            // Sizes the panel to the height the keyboard takes, so a later switch to emoji keeps
            // the layout steady.
            emojiPanel.getLayoutParams().height = oldh - shrunkHeight;
            handler.post(hideEmojiPanelRunnable);
        } else if (!emojiPanelRequested) {
            emojiContainer.setVisibility(View.INVISIBLE);
            postTypeTop.setVisibility(View.VISIBLE);
        } else {
            // 自己点击表情键盘，然后焦点切换到编辑框
            postTypeTop.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            // Raises the panel to minPanelHeight when the measured height is smaller, for example
            // before any keyboard has been seen.
            if (layoutParams.height < minPanelHeight) {
                layoutParams.height = minPanelHeight;
                emojiPanel.setLayoutParams(layoutParams);
            }
            handler.post(showEmojiPanelRunnable);
        }
    }

    /**
     * Recomputes the post time and whether there is anything to send. With fewer than 2 cells the
     * grid holds only the add tile, so a draft is empty when its trimmed text is empty too.
     * Returns true when there is content, and the send button follows that.
     */
    private boolean refreshPostState() {
        postWhenView.setText(TimeFormatter.format(new Date(computeGraphTime())));
        boolean isContentEmpty = TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && imageAdapter.getCount() < 2;
        rightTextView.setEnabled(!isContentEmpty);
        return !isContentEmpty;
    }

    private void initViews() {
        // 初始化表情和标签按钮
        emojiFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
        tagFragment = getSupportFragmentManager().findFragmentById(R.id.emojitag);

        contentEdit = (EmojiconEditText) findViewById(R.id.editEmojicon);
        // Stops scrolling parents from taking the gesture while the finger is on the text box, so
        // long text scrolls inside it. Release on ACTION_UP hands control back, and returning
        // false keeps normal text handling.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // 告知父view，我的单击事件我自己处理
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (me.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        inputContainer = (ResizeRelativeLayout) findViewById(R.id.input_container);
        minPanelHeight = getResources().getDimensionPixelSize(R.dimen.feeds_min_emojipanel_height);
        inputContainer.setOnResizeRelativeListener(this);

        emojiContainer = findViewById(R.id.emoji_container);
        emojiPanel = findViewById(R.id.chat_emoji_panel);
        emojiPanel.setOnClickListener(this);

        postWhenView = (TextView) findViewById(R.id.post_when);
        postWhenView.setText(TimeFormatter.format(new Date()));

        postToView = (TextView) findViewById(R.id.post_to);
        // For group key 1 the target guide is hidden and the target row gets no click listener, so
        // that target cannot be changed here.
        if (UserSession.getGroupKey() == 1) {
            findViewById(R.id.post_to_guide).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.post_to_container).setOnClickListener(this);
        }
        refreshPostToLabel();

        View bottom = findViewById(R.id.post_type_bottom);
        emojiBottomButton = (TextView) bottom.findViewById(R.id.ib_emoji);
        // View tags separate the two button bars: 0 marks the bottom bar, 1 the top bar, and
        // onClick reads them on the emoji buttons.
        emojiBottomButton.setTag(0);
        emojiBottomButton.setOnClickListener(this);
        keyboardBottomButton = (TextView) bottom.findViewById(R.id.ib_keyboard);
        keyboardBottomButton.setOnClickListener(this);
        tagBottomButton = (TextView) bottom.findViewById(R.id.ib_tag);
        tagBottomButton.setTag(0);
        tagBottomButton.setOnClickListener(this);
        tagSelectedBottomButton = (TextView) bottom.findViewById(R.id.ib_tag_selected);
        tagBottomButton.setTag(0);
        tagSelectedBottomButton.setOnClickListener(this);

        postTypeTop = findViewById(R.id.post_type);
        emojiTopButton = (TextView) postTypeTop.findViewById(R.id.ib_emoji);
        emojiTopButton.setTag(1);
        emojiTopButton.setOnClickListener(this);
        // The top bar has no keyboard button, because the keyboard is hidden while that bar is
        // shown.
        postTypeTop.findViewById(R.id.ib_keyboard).setVisibility(View.GONE);
        tagTopButton = (TextView) postTypeTop.findViewById(R.id.ib_tag);
        tagTopButton.setTag(1);
        tagTopButton.setOnClickListener(this);
        tagSelectedTopButton = (TextView) postTypeTop.findViewById(R.id.ib_tag_selected);
        tagTopButton.setTag(1);
        tagSelectedTopButton.setOnClickListener(this);
    }

    private void initImageGrid() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Four columns fill the screen width minus 64 dp of spacing. Example: width 1080 px at
        // density 3 gives (1080 - 192) / 4 = 222 px per cell.
        imageSize = (int) ((wm.getDefaultDisplay().getWidth() - getResources()
                .getDisplayMetrics().density * 64) / 4);
        imageLayoutParams = new AbsListView.LayoutParams(imageSize, imageSize);

        imageGrid = (GridView) findViewById(R.id.image_selected);
        imageGrid.setColumnWidth(imageSize);
        imageAdapter = new ImageAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
        imageGrid.setOnItemLongClickListener(this);
    }

    /**
     * Shows the name that matches the target type. Any other dtype leaves the label empty.
     */
    private void refreshPostToLabel() {
        String postToLabel = "";
        switch (postToParam.dtype) {
            case Feeds.DTYPE_BB: {
                postToLabel = postToParam.bbName;
            }
            break;
            case Feeds.DTYPE_CLASS: {
                postToLabel = postToParam.className;
            }
            break;
            case Feeds.DTYPE_SCHOOL: {
                postToLabel = postToParam.schoolName;
            }
            break;
            default:
                break;
        }

        postToView.setText(postToLabel);
    }

    /**
     * Grid data: the chosen photos, followed by an add tile while fewer than MAX_PICS are chosen.
     */
    private class ImageAdapter extends BaseAdapter {
        private ArrayList<ImageBean> images;
        private Context context;
        private int backgroundColor;

        @Override
        public Object getItem(int position) {
            return getImageAt(position);
        }

        public ImageAdapter(Context context) {
            this.context = context;
            images = new ArrayList<ImageBean>();
            backgroundColor = this.context.getResources().getColor(R.color.activity_bg);
        }

        @Override
        public int getCount() {
            // Example: 3 photos give 4 cells, the last being the add tile. 9 photos give 9 cells
            // and no tile.
            return images.size() >= MAX_PICS ? images.size() : images.size() + 1;
        }

        public void addImages(ArrayList<ImageBean> addImages) {
            images.addAll(addImages);
            notifyDataSetChanged();
            refreshPostState();
        }

        public void setImages(ArrayList<ImageBean> addImages) {
            images.clear();
            images.addAll(addImages);
            notifyDataSetChanged();
            refreshPostState();
        }

        public ArrayList<ImageBean> getImages() {
            return images;
        }

        public void removeImage(int pos) {
            // Positions outside the photo list, including the add tile's, are ignored.
            if (pos >= 0 && pos < images.size()) {
                images.remove(pos);
                notifyDataSetChanged();
                refreshPostState();
            }
        }

        public ImageBean getImageAt(int pos) {
            if (pos >= 0 && pos < images.size())
                return images.get(pos);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                Log.i("test", position + " getview " + convertView.toString());
            } else {
                Log.i("test", position + " getview ");
            }
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(imageLayoutParams);
                imageView.setMaxWidth(imageSize);
                imageView.setMaxHeight(imageSize);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(backgroundColor);
            } else {
                imageView = (ImageView) convertView;
            }

            // Tag 1 marks the add tile and 0 a photo, and the click handlers read it. The drawable
            // is cleared first, and a pending load cancelled, because a recycled view may still
            // hold a photo or be loading one.
            if (position == images.size()) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageDrawable(null);
                imageView.setImageResource(R.drawable.post_addpic);
                imageView.setTag(1);
            } else {
                imageView.setTag(0);
                String path = images.get(position).getPath();
                ImageLoader.getInstance().displayImage("file://" + path, imageView,
                        ImageOptions.localImageOptions);
            }

            return imageView;
        }
    }

    /**
     * Shows a confirmation dialog with the given message and confirm action.
     */
    private void showConfirmDialog(int resId, OnClickListener confirm) {
        // One dialog is built once and reused. Only the message and the confirm action change per
        // call, so the same dialog serves both discard and delete.
        if (dialog == null) {
            dialog = new AlertCommentDialog(this);
            dialog.setTitle(R.string.alter_title_tip);
            dialog.setCancelable(false);
            dialog.setNegativeButton(getString(android.R.string.no), new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setMessage(resId);
        dialog.setPositiveButton(getString(android.R.string.yes), confirm);
        dialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press on a photo asks to delete it. On the add tile (tag 1) it returns false, so
        // the press is not consumed.
        if (((Integer) view.getTag()) != 1) {
            selectedIndex = position;
            showConfirmDialog(R.string.alter_cancel_pic, deleteListener);
            return true;
        }
        return false;
    }

    private OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                if (imageAdapter != null) {
                    imageAdapter.removeImage(selectedIndex);
                }
                dialog.dismiss();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (browsing) {
            return;
        }
        // The add tile opens the picker for more photos. A photo opens the preview at its position
        // with a copy of the list, and the preview's edited list comes back under
        // REQUEST_PREVIEW_PICS.
        if (((Integer) view.getTag()) == 1) {
            pickImages(REQUEST_PICK_MORE_PICS);
        } else {
            Intent intent = new Intent(this, AllPicBrowserActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(AllPicBrowserActivity.EXTRA_FROM, AllPicBrowserActivity.FROM_PREVIEW);
            intent.putExtra(AllPicBrowserActivity.EXTRA_PREVIEW_POS, position);
            intent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, originalImage);

            ArrayList<ImageBean> selectedPaths = new ArrayList<ImageBean>();
            selectedPaths.addAll(imageAdapter.getImages());
            intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, selectedPaths);
            startActivityForResult(intent, REQUEST_PREVIEW_PICS);
            browsing = true;
        }
    }

    private void pickImages(int request) {
        // Slots left are MAX_PICS minus the current images, counted without the add tile.
        // Example: 3 images give a limit of 6. No images give a limit of 9, and 9 images none.
        int remaining = MAX_PICS - imageAdapter.getImages().size();
        if (remaining <= 0) {
            Toast.makeText(this,
                    getResources().getString(R.string.image_beyong_limit, MAX_PICS),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, AllPicBrowserActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(AllPicBrowserActivity.EXTRA_FROM, AllPicBrowserActivity.FROM_BROWSER);
            intent.putExtra(AllPicBrowserActivity.EXTRA_MAX, remaining);
            intent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, originalImage);
            startActivityForResult(intent, request);
            browsing = true;
        }
    }

    /**
     * Post time in milliseconds: now when there are no photos, else the latest dateTaken of the
     * photos, multiplied by 1000. Example: photos taken at 100 and 250 s give 250000 ms.
     */
    private long computeGraphTime() {
        long graphTime = System.currentTimeMillis();
        if (imageAdapter.getCount() > 1) {
            graphTime = 0;
            ArrayList<ImageBean> imageBeans = imageAdapter.getImages();
            for(ImageBean imageBean : imageBeans){
                graphTime = Math.max(graphTime, imageBean.getDateTaken()*1000L);
            }
        }
        return graphTime;
    }

    private void submitFeeds(ArrayList<MultiMediaItem> images) {
        // Defaults to now in seconds. With attachments it becomes the largest graphtime among
        // them.
        long graphTime = System.currentTimeMillis()/1000;
        if(images != null && images.size()>0){
            graphTime = 0;
            for(MultiMediaItem item : images){
                graphTime = Math.max(graphTime, item.graphtime);
            }
        }

        Feeds feeds = new Feeds();
        feeds.ispl = 0;
        feeds.dtype = postToParam.dtype;
        feeds.graphtime = graphTime;
        feeds.content = contentEdit.getText().toString();
        feeds.attachinfo = images;
        feeds.isUseOriginal = originalImage;
        feeds.baobaouid = postToParam.bbId;
        feeds.classuid = postToParam.classId;
        feeds.schoolid = postToParam.schoolId;
        feeds.fbztx = UserSession.getMemberInfo().avartar;

        if(!TextUtils.isEmpty(tagName)){
            // In default-tag mode the tag is sent with a fixed prefix phrase, otherwise as typed.
            feeds.dynatag = tagDefault ? String.format("第一次%s", tagName) : tagName;
        }

        // The post is handed to FeedsApi and the screen closes right away, without waiting for an
        // upload result.
        FeedsApi.saveFeedsWithGroup(feeds);

        hideSoftInput(contentEdit);
        finish();
    }

    @Override
    public void onTagClicked(View view) {
        // A holder flagged isAddTag opens the add-tag screen, whose result returns under
        // REQUEST_ADD_TAG. Any other holder becomes the current tag.
        TagAdapter.TagHolder holder = (TagAdapter.TagHolder) view.getTag();
        if (holder.isAddTag) {
            Intent intent = new Intent(this, FeedsAddTagActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_ADD_TAG);
        } else {
            selectTag(holder.label.getText().toString(), holder);
        }
    }

    // 设置当前标签
    private void selectTag(String newTag, TagAdapter.TagHolder holder) {
        // Unmarks the previous holder before any change, so at most one tag looks selected.
        if(selectedTagHolder!=null){
            selectedTagHolder.updateState(false);
        }
        String tagLabel;

        // Picking the current tag again, or passing an empty one, clears the selection. Example:
        // tapping "A" twice sets "A" and then clears it.
        if (!TextUtils.isEmpty(newTag) && !newTag.equals(tagName)) {
            tagName = newTag;
            tagLabel = tagDefault ? getString(R.string.post_type_tag_first, tagName):tagName;
            selectedTagHolder = holder;
            if (selectedTagHolder != null) {
                selectedTagHolder.updateState(true);
            }
        } else {
            tagName = "";
            tagLabel = "";
            selectedTagHolder = null;
        }

        tagSelectedTopButton.setText(tagLabel);
        tagSelectedBottomButton.setText(tagLabel);
        // The plain tag buttons and the selected-tag buttons replace each other in both bars,
        // depending on whether a label is set.
        if(TextUtils.isEmpty(tagLabel)){
            tagSelectedTopButton.setVisibility(View.GONE);
            tagSelectedBottomButton.setVisibility(View.GONE);
            tagBottomButton.setVisibility(View.VISIBLE);
            tagTopButton.setVisibility(View.VISIBLE);
        }else{
            tagSelectedTopButton.setVisibility(View.VISIBLE);
            tagSelectedBottomButton.setVisibility(View.VISIBLE);
            tagBottomButton.setVisibility(View.GONE);
            tagTopButton.setVisibility(View.GONE);
        }
    }

    // 返回当前标签
    @Override
    public String getCurrentTag(){
        // Returns null before any tag is chosen and "" after a clear.
        return tagName;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching between default and other tag modes drops the current tag and relabels the
        // plain tag buttons for the new mode.
        tagDefault = isChecked;
        selectTag("", null);
        if(tagDefault){
            tagBottomButton.setText(R.string.post_type_tag_default);
            tagTopButton.setText(R.string.post_type_tag_default);
        }else{
            tagBottomButton.setText(R.string.post_type_tag_other);
            tagTopButton.setText(R.string.post_type_tag_other);
        }
    }
}
