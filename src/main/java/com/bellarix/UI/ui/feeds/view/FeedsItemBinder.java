/*
 * Fills one feed list item from a Feeds record and routes taps on it to the matching screens. The
 * constructor looks up the child views into a FeedsViewHolder and attaches one shared click
 * listener plus the photo grid listeners. Each bind() stores the record, the owner guid and the
 * previous photo time, then runs the bind steps in a fixed order: user info, text and tag, photos,
 * gifts, comment count, comments. The listeners read the feeds and photoUrls fields when tapped,
 * so they act on the last bound record, and photo cell sizes come from a static width table shared
 * by all binders.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MultiMediaItem;
import com.bellarix.UI.server.bean.mine.DailyReportItem;
import com.bellarix.UI.server.cache.TaskBase;
import com.bellarix.UI.ui.feeds.FeedsCommentActivity;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.image.ImageDetailViewerActivity;
import com.bellarix.UI.ui.gift.GiftListInFeedsActivity;
import com.bellarix.UI.ui.gift.GiftShopActivity;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.CommentTextView;
import com.bellarix.UI.ui.widget.OptimizeGridView;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

public class FeedsItemBinder {
	static class ImageHolder {
		ImageView image;
	}

	static class FeedsViewHolder {
		View itemView;

		ImageView userLogo;
		TextView userName;
		TextView publishTime;
		TextView contentText;

		TextView titleText;

		// 标签
		TextView tagText;
		ImageView tagIcon;
		View tagContainer;

		View photoTimeContainer;
		View photoTimeView;
		TextView photoDay;
		TextView photoMonth;

		TextView imagesTime;

		View spareContainer;
		CommentTextView spareCommentText;

		// 显示图片
		OptimizeGridView photoGrid;
		OptimizeGridView spareGrid;
		// 发送进度/失败
		TextView sendFailedView;
		View sendProgress;

		// 评论
		View commentButton;
		TextView commentNum;

		// forword，转发
		View forwardButton;

		// Operator
		View operatorButton;

		// 礼品
		View giftButton;

		CommentContainerLayout commentContainer;

		// 礼品列表
		GiftTotalContainerLayout giftContainer;

		//点击触发 feeds detail的区域
		View feedsContainer;

		// 按钮容器
		View buttonContainer;
		View spareView;
		View spareView2;
		ImageButton spareButton;
		ImageButton spareButton2;
		TextView nickName;

	}

	/**
	 * Read at bind time by bindPhotos, bindComments and the grid adapter, and at tap time by the
	 * click listener, so enableDetailMode must come before bind() for the item to render in detail
	 * form.
	 */
	private boolean detailMode = false;

	private LayoutInflater inflater;

	private FeedsViewHolder viewHolder;

	private Context context;

	private Feeds feeds;

	private String ownerGuid;
	private String prevPhotoTime;

	private int feedType;

	public FeedsItemBinder(Context context, View itemView, int feedType) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		this.feedType = feedType;

		findViews(itemView);
	}

	public FeedsViewHolder getViewHolder() {
		return viewHolder;
	}

	public void enableDetailMode() {
		detailMode = true;
	}

	private View.OnClickListener clickListener;

	/**
	 * Can be called repeatedly on the same item view; each call replaces the stored record and
	 * redraws every part of the item from it.
	 */
	public void bind(Feeds data, String ownerGuid, String prevPhotoTime) {
		feeds = data;
		this.ownerGuid = ownerGuid;
		this.prevPhotoTime = prevPhotoTime;
		bindData();
	}

	/**
	 * The listener reads the feeds field at click time, so it acts on the record from the latest
	 * bind(). Items with from == FROM_TASK are addressed by localid, and comment, operator and gift taps
	 * are ignored for them.
	 */
	private void initClickListeners() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The item body does nothing in detail mode; otherwise it opens the detail screen.
				if (id == R.id.feeds_container) {
					if (detailMode) {
						return;
					}

					if (feeds.from == Feeds.FROM_TASK) {
						FeedsDetailActivity.startWithTaskId(context,
								feeds.localid);
					} else {

						FeedsDetailActivity.startWithFeedsId(context,
								feeds.guid);
					}
				} else if (id == R.id.feeds_comment) {
					if (feeds.from != Feeds.FROM_TASK)
						FeedsDetailActivity.startCommentWithFeedsId(context,
								feeds.guid);
				} else if (id == R.id.feeds_operator) {
					if (feeds.from == Feeds.FROM_TASK) {
						return;
					}

					//获得view在屏幕上的位置
					int[] buttonLocation = new int[2];
					v.getLocationOnScreen(buttonLocation);

					int[] itemLocation = new int[2];
					viewHolder.itemView.getLocationOnScreen(itemLocation);
					//相对与viewHolder的高度
					int offsetInItem = buttonLocation[1] - itemLocation[1];
					FeedsCommentActivity.start(context, feeds.dtype, feeds.guid,
							0L, null, null, offsetInItem);
				} else if (id == R.id.feeds_send_failed_view) {
					// A tap on the failed marker passes the record back to FeedsApi.enqueueFeeds;
					// unlike the other actions this branch has no FROM_TASK check.
					FeedsApi.enqueueFeeds(feeds);
				} else if (id == R.id.feeds_gift) {
					if (feeds.from == Feeds.FROM_TASK) {
						return;
					}

					GiftShopActivity.start(context, feeds.guid);
				} else if (id == R.id.item_gift_list) {
					GiftListInFeedsActivity.start(context, feeds.guid);
				} else if (id == R.id.feeds_forward_num) {
					SocialActivity.start(context, feeds);
				} else if (id == R.id.user_logo) {

					ShowPersonalInfoActivity.startPersonalInfo(context,
							feeds.creuid);
				}

			}
		};

		// feedsContainer, giftButton, giftContainer, userLogo and the photo grid are used without
		// null checks, so every item layout must contain them; the other buttons may be absent.
		viewHolder.feedsContainer.setOnClickListener(clickListener);
		if (viewHolder.operatorButton != null) {
			viewHolder.operatorButton.setOnClickListener(clickListener);
		}

		if (viewHolder.commentButton != null) {
			viewHolder.commentButton.setOnClickListener(clickListener);
		}

		if (viewHolder.sendFailedView != null) {
			viewHolder.sendFailedView.setOnClickListener(clickListener);
		}

		viewHolder.giftButton.setOnClickListener(clickListener);
		bindPhotoGridListeners(viewHolder.photoGrid);
		viewHolder.giftContainer.setOnClickListener(clickListener);
		if (viewHolder.forwardButton != null) {
			viewHolder.forwardButton.setOnClickListener(clickListener);
		}
		viewHolder.userLogo.setOnClickListener(clickListener);
	}

	private void bindPhotoGridListeners(OptimizeGridView gridView) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// photoUrls is rebuilt on each bind, so a tap opens the viewer over the current
				// record's photo URLs at the tapped position.
				if (photoUrls != null && photoUrls.size() > 0) {
					ImageDetailViewerActivity.start(context, photoUrls,
							position);

				}
			}
		});

		gridView.setOnTouchInvalidPositionListener(new OptimizeGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int action) {
				return false;
			}
		});
		gridView.setOnTouchItemListener(new OptimizeGridView.OnTouchItemListener() {
			@Override
			public boolean onTouchItem(int position, int action) {
				// Every touch returns true except ACTION_UP on a position below photoUrls.size(),
				// which opens the image viewer at that position and returns false.
				boolean intercepted = true;
				if (photoUrls != null && position < photoUrls.size()) {
					switch (action) {
					case MotionEvent.ACTION_UP:
						ImageDetailViewerActivity.start(context, photoUrls,
								position);
						intercepted = false;
						break;
					}
				}
				return intercepted;
			}
		});
	}

	/**
	 * Public, so calling it again replaces the holder with views from the given item view and
	 * re-attaches all listeners to them; initClickListeners runs last because it needs the
	 * looked-up views.
	 */
	public void findViews(View itemView) {
		viewHolder = new FeedsViewHolder();

		viewHolder.itemView = itemView;

		viewHolder.userLogo = (ImageView) itemView.findViewById(R.id.user_logo);
		viewHolder.userName = (TextView) itemView.findViewById(R.id.user_name);
		viewHolder.nickName = (TextView) itemView.findViewById(R.id.nick_name);
		viewHolder.publishTime = (TextView) itemView
				.findViewById(R.id.publish_time);

		viewHolder.contentText = (TextView) itemView
				.findViewById(R.id.feeds_text_content);

		viewHolder.tagText = (TextView) itemView.findViewById(R.id.feeds_tag);
		viewHolder.tagIcon = (ImageView) itemView.findViewById(R.id.feeds_tag_icon);
		viewHolder.tagContainer = itemView.findViewById(R.id.feeds_tag_container);

		viewHolder.imagesTime = (TextView) itemView.findViewById(R.id.images_time);
		viewHolder.photoGrid = (OptimizeGridView) itemView
				.findViewById(R.id.feeds_content_gridview);
		viewHolder.sendFailedView = (TextView) itemView
				.findViewById(R.id.feeds_send_failed_view);
		viewHolder.sendProgress = itemView
				.findViewById(R.id.feeds_send_progressbar);
		viewHolder.commentNum = (TextView) itemView
				.findViewById(R.id.feeds_comment_num);
		viewHolder.commentButton = itemView.findViewById(R.id.feeds_comment);
		viewHolder.forwardButton = itemView
				.findViewById(R.id.feeds_forward_num);
		viewHolder.operatorButton = itemView.findViewById(R.id.feeds_operator);

		viewHolder.giftButton = itemView.findViewById(R.id.feeds_gift);
		viewHolder.commentContainer = (CommentContainerLayout) itemView
				.findViewById(R.id.item_comment_list);

		viewHolder.giftContainer = (GiftTotalContainerLayout) itemView.findViewById(R.id.item_gift_list);

		viewHolder.feedsContainer = itemView.findViewById(R.id.feeds_container);

		viewHolder.buttonContainer = itemView.findViewById(R.id.feeds_btn_container);

		viewHolder.photoTimeContainer = itemView.findViewById(R.id.photo_time_container);
		viewHolder.photoTimeView = itemView.findViewById(R.id.photo_time_p);
		viewHolder.photoDay = (TextView) itemView.findViewById(R.id.photo_day);
		viewHolder.photoMonth = (TextView) itemView.findViewById(R.id.photo_month);

		initClickListeners();
	}

	private void bindData() {
		bindUserInfo();
		bindContentAndTag();
		bindPhotos(feeds, viewHolder.photoGrid);
		bindGifts();
		bindCommentCount();
		bindComments();
	}

	/**
	 * Rebuilt by bindPhotos on every bind and read by the grid listeners at tap time; empty when
	 * the record has no attachments.
	 */
	private ArrayList<String> photoUrls;

	/**
	 * Static cache indexed by column count minus one, shared by all binders and filled once from
	 * the first context's screen width.
	 */
	private static int[] photoWidths = null;

	private void computePhotoWidths() {
		// Once filled the table is never recomputed, even if the screen width changes later.
		if (photoWidths != null && photoWidths.length != 0) {
			return;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int margin = context.getResources().getDimensionPixelSize(
				R.dimen.margin_feeds_content)
				+ context.getResources().getDimensionPixelSize(R.dimen.margin_main)
				* 2
				+ context.getResources().getDimensionPixelSize(R.dimen.margin_sub) * 2;
		int midSpace = context.getResources().getDimensionPixelSize(
				R.dimen.margin_tiny);

		int maxColumn = 3;

		photoWidths = new int[maxColumn];

		for (int i = 0; i < photoWidths.length; i++) {
			// Example: widthPixels 1080, margin 100 and midSpace 10 give 980 for one column, (1080
			// - 100 - 10) / 2 = 485 for two and (1080 - 100 - 20) / 3 = 320 for three; integer
			// division drops any remainder.
			photoWidths[i] = (dm.widthPixels - margin - midSpace * i) / (i + 1);
		}
	}

	private void bindComments() {

		if (viewHolder.commentContainer != null) {
			// Hidden in detail mode as well as when the record has no replies.
			if (feeds.reply == null || feeds.reply.isEmpty()
					|| detailMode) {
				viewHolder.commentContainer.setVisibility(View.GONE);
			} else {
				viewHolder.commentContainer.setComments(feeds.reply, feeds.guid,feeds.dtype);
			}
		}
	}

	private void bindCommentCount() {
		if (viewHolder.commentNum != null) {
			int commentCount = feeds.commentcount;
			String comment;
			// A positive count, such as 5, is filled into the count format string; zero or a
			// negative count shows the plain comment label.
			if (commentCount > 0) {
				comment = context
						.getResources()
						.getString(R.string.feeds_list_comment_count,
								commentCount);
			} else {
				comment = context.getResources().getString(
						R.string.feeds_list_comment);
			}

			viewHolder.commentNum.setText(comment);
		}
	}

	private void bindGifts() {
		if (viewHolder.giftContainer != null) {
			viewHolder.giftContainer.setGiftInfo(feeds);
		}
	}

	private void bindContentAndTag() {
		String text = feeds.content;

		if (TextUtils.isEmpty(text)) {
			viewHolder.contentText.setVisibility(View.GONE);
		} else {
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.contentText.setText(text);
		}

		// The gift and operator buttons are made visible on every bind, whatever an earlier record
		// set.
		viewHolder.giftButton.setVisibility(View.VISIBLE);
		if (viewHolder.operatorButton != null) {
			viewHolder.operatorButton.setVisibility(View.VISIBLE);
		}

		//标签
		if (TextUtils.isEmpty(feeds.dynatag)) {
			viewHolder.tagContainer.setVisibility(View.GONE);
		} else {
			viewHolder.tagContainer.setVisibility(View.VISIBLE);

			viewHolder.tagText.setText(feeds.dynatag);

			// ispajs 2 takes the icon from the daily report registered under the tag text; if no
			// report matches, the icon keeps whatever image it already had.
			if (feeds.ispajs == 2)
			{
				DailyReportItem report = MineDataManager.getInstance().getDailyReport(feeds.dynatag);
				if (report != null) {
					viewHolder.tagIcon.setImageResource(report.iconId);
				}
			} else
			{
				viewHolder.tagIcon.setImageResource(R.drawable.post_type_tag_pressed);
			}
		}
	}

	private void bindPhotos(Feeds data, OptimizeGridView gridView) {
		ArrayList<MultiMediaItem> photoInfo = data.attachinfo;
		photoUrls = new ArrayList<String>();

		// The publish time text is set here, but its visibility is set by bindUserInfo, which runs
		// first.
		viewHolder.publishTime.setText(context.getString(R.string.feeds_post_at,
				TimeFormatter.formatTime(context, feeds.dateline)));

		if (viewHolder.photoTimeContainer != null) {

			String photoTime = feeds.getPhotoTime();

			// The photo date is hidden when the guid or the time is empty, when the guid equals
			// ownerGuid, or when the time equals the prevPhotoTime passed to bind().
			if (TextUtils.isEmpty(feeds.guid)
					|| TextUtils.isEmpty(photoTime)
					|| feeds.guid.equals(ownerGuid)
					|| photoTime.equals(prevPhotoTime)) {
				viewHolder.photoTimeContainer.setVisibility(View.INVISIBLE);
				viewHolder.photoTimeView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.photoTimeContainer.setVisibility(View.VISIBLE);
				viewHolder.photoTimeView.setVisibility(View.VISIBLE);
				// The day is the text from index 8 on and the month the first seven characters; a
				// photo time shorter than eight characters would throw
				// StringIndexOutOfBoundsException.
				String date = photoTime.substring(8);
				String month = photoTime.substring(0, 7);

				viewHolder.photoDay.setText(date);
				viewHolder.photoMonth.setText(month);
			}
		}
		if (photoInfo != null && !photoInfo.isEmpty()) {

			for (MultiMediaItem info : photoInfo) {
				photoUrls.add(info.genUrl());
			}
			if (detailMode) {
				viewHolder.imagesTime.setVisibility(View.VISIBLE);
				viewHolder.imagesTime.setText(context.getString(R.string.photo_at,
						TimeFormatter.formatDate((int) feeds.graphtime)));
			} else {
				viewHolder.imagesTime.setVisibility(View.INVISIBLE);
			}
			computePhotoWidths();
			// A new adapter is made on every bind; it starts with no photos, and setPhotos fills
			// it after the grid's column count is set.
			PhotoGridAdapter adapter = new PhotoGridAdapter(
					null);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			// Columns follow the photo count up to three: 1 photo gives 1 column, 2 give 2, and 4
			// or more still give 3.
			gridView.setNumColumns(photoInfo.size() < 3 ? photoInfo.size() : 3);
			adapter.setPhotos(photoInfo);
			adapter.notifyDataSetChanged();
		} else {
			gridView.setVisibility(View.GONE);
			viewHolder.imagesTime.setVisibility(View.INVISIBLE);
		}
	}

	private void bindUserInfo() {
		// ispajs 1 shows the fixed default logo and the system user and nick names from resources,
		// and hides both send status views.
		if (feeds.ispajs == 1) {
			viewHolder.userLogo.setImageResource(R.drawable.bb_defaullt_logo);
			viewHolder.userName.setText(R.string.main_system_user_name);
			viewHolder.nickName.setText(R.string.main_system_nick_name);
			viewHolder.publishTime.setVisibility(View.VISIBLE);
			viewHolder.sendFailedView.setVisibility(View.GONE);
			viewHolder.sendProgress.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(feeds.fbztx,
					viewHolder.userLogo, ImageOptions.avatarOptions);
			// groupkey 1 builds the name as baobaoname followed by the relation name, taking
			// gxname or else the name looked up from gxid; if either part is empty the creator's
			// nickname is used instead.
			if (feeds.groupkey == 1) {
				String gxname;
				if (TextUtils.isEmpty(feeds.gxname)) {
					gxname = UserSession.getRelationName(feeds.gxid);
				} else {
					gxname = feeds.gxname;
				}

				if (TextUtils.isEmpty(gxname)
						|| TextUtils.isEmpty(feeds.baobaoname)) {
					viewHolder.userName.setText(feeds.crenickname);
				} else {
					viewHolder.userName.setText(String.format("%s%s",
							feeds.baobaoname, gxname));
				}

				viewHolder.nickName.setText(feeds.crenickname);
			} else if (feeds.groupkey == 2) {
				viewHolder.userName.setText(feeds.crenickname);
				viewHolder.nickName.setText(feeds.classname);
			} else if (feeds.groupkey == 3) {
				viewHolder.userName.setText(feeds.crenickname);
				viewHolder.nickName.setText(feeds.schoolname);
			} else {
				viewHolder.userName.setText(feeds.gxname);
				viewHolder.nickName.setText(feeds.crenickname);
			}

			if (feeds.from == Feeds.FROM_TASK) {
				viewHolder.publishTime.setVisibility(View.GONE);

				// A failed or cancelled task shows the failed marker, and a pending or running one
				// the progress view. Any other status leaves both as they were.
				if (feeds.taskStatus == TaskBase.STATUS_FAILED
						|| feeds.taskStatus == TaskBase.STATUS_CANCELLED) {
					viewHolder.sendFailedView.setVisibility(View.VISIBLE);
					viewHolder.sendProgress.setVisibility(View.GONE);
					viewHolder.sendFailedView.setText("");
				} else if (feeds.taskStatus == TaskBase.STATUS_RUNNING
						|| feeds.taskStatus == TaskBase.STATUS_PENDING) {
					viewHolder.sendFailedView.setVisibility(View.GONE);
					viewHolder.sendProgress.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.publishTime.setVisibility(View.VISIBLE);
				viewHolder.sendFailedView.setVisibility(View.GONE);
				viewHolder.sendProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cells are square, sized from photoWidths by column count, and load a URL generated for that
	 * exact size.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private ArrayList<MultiMediaItem> photos;
		private int columnCount = 0;

		public PhotoGridAdapter(ArrayList<MultiMediaItem> photos) {
			this.photos = photos;
			if (photos != null && photos.size() > 0) {
				this.columnCount = photos.size() < 3 ?
						photos.size()
						: 3;
			}
		}

		public void setPhotos(ArrayList<MultiMediaItem> photos) {
			this.photos = photos;
			// An empty or null list leaves columnCount unchanged, so cells keep the size of the
			// last non-empty list.
			if (photos != null && photos.size() > 0) {
				this.columnCount = photos.size() < 3 ?
						photos.size()
						: 3;
			}
		}

		@Override
		public int getCount() {
			// Example: 12 photos give 12 cells in detail mode and 9 otherwise; a null list gives
			// 0.
			return 	photos == null ?
					0
					: 	detailMode ?
					photos.size()
					: Math.min(9, photos.size());
		}

		@Override
		public Object getItem(int position) {
			return photos != null && position >= 0
					&& position < photos.size() ? photos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.item_feeds_photo_gridview, parent,
						false);
			}

			// The cast requires item_feeds_photo_gridview to have an ImageView as its root.
			ImageView image = (ImageView) v;
			AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams) image
					.getLayoutParams();

			// No bounds check is needed here because getCount never exceeds photos.size().
			MultiMediaItem photo = photos.get(position);

			if (columnCount > 0) {
				// photoWidths must already be filled; bindPhotos calls computePhotoWidths before
				// creating the adapter, and the cell height copies the width.
				layoutparams.width = photoWidths[columnCount - 1];
				layoutparams.height = layoutparams.width;
			}

			v.setLayoutParams(layoutparams);

			image.setMaxWidth(layoutparams.width);
			image.setMaxHeight(layoutparams.height);

			// One photo uses the single-photo image options and several use the multi-photo
			// options; with columnCount 0 no image is loaded.
			if (columnCount > 1) {
				ImageLoader
				.getInstance()
				.displayImage(
						photo.genUrl(layoutparams.width,
								layoutparams.height),
						image, ImageOptions.FEED_PHOTO_MULTI);
			} else if(columnCount == 1){
				ImageLoader
				.getInstance()
				.displayImage(
						photo.genUrl(layoutparams.width,
								layoutparams.height),
						image, ImageOptions.FEED_PHOTO_SINGLE);
			}

			return v;
		}
	}
}
