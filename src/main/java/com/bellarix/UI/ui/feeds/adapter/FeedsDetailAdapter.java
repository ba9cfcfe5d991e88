/*
 * Shows a post and its comments in one list: row 0 is the post, bound through a single shared
 * FeedsItemBinder, and each later row is one comment taken from a local copy of the post's
 * replies. setFeeds builds that copy; addComment, setComments and a successful delete change only
 * the copy and refresh the list. Taps on an avatar or name open that user's profile from the uid
 * stored as the view's tag. A tap on a comment row goes to the OnCommentActionListener, and a long
 * press asks CommentService to delete the comment.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.server.CommentService;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.feeds.view.FeedsItemBinder;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.CommentTextView;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 消息评论详细数据适配器
 *
 */
public class FeedsDetailAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Row 0 uses TYPE_DETAIL and every other row uses TYPE_COMMENT; getViewTypeCount returns 2 to
	 * match, so the list recycles header and comment views separately.
	 */
	private static final int TYPE_DETAIL = 0;
	private static final int TYPE_COMMENT = 1;

	private static final String SPACE = " ";
	private static final String COLON = ":";

	/**
	 * Receives a tapped comment's cguid, author uid, display name, adapter position (1 for the
	 * first comment) and the tapped row's height.
	 */
	public interface OnCommentActionListener {
		public void onCommentClick(String guid, long toUid, String toUserName,
				int position, int itemHeight);
	}

	private Context context;
	/** 发布内容 */
	private Feeds feeds;

	/** 评论列表 */
	private ArrayList<CommentInfo> comments;

	/** 第一行顶部View */
	private FeedsItemBinder detailBinder;

	/**
	 * Passed unchanged to FeedsItemBinder when the header view is built.
	 */
	private int sourceType; // 信息来源类型
	/**
	 * Resolved once from R.color.menu_main in the constructor and applied to the reply-target link
	 * in every comment.
	 */
	private int linkColor = 0;
	private LayoutInflater inflater;
	private OnCommentActionListener listener = null;

	public FeedsDetailAdapter(Context context, int sourceType) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.sourceType = sourceType;
		this.linkColor = this.context.getResources().getColor(R.color.menu_main);
	}

	/**
	 * A null argument is ignored and the previous post stays. Replies are copied into a new list,
	 * so later edits never touch feeds.reply; unlike setComments, this path does not drop deleted
	 * entries.
	 */
	public void setFeeds(Feeds feeds) {
		if (feeds != null) {
			this.feeds = feeds;
			comments = new ArrayList<CommentInfo>();
			if (feeds.reply != null) {
				comments.addAll(feeds.reply);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 增加评论
	 *
	 * @param info
	 */
	public void addComment(int position, CommentInfo info) {
		// position indexes the comment list, not the adapter: 0 puts the comment right under the
		// header. The list exists only after setFeeds, and an index past its size makes
		// ArrayList.add throw.
		comments.add(position, info);
		notifyDataSetChanged();
	}

	/**
	 * The current list is cleared even when the argument is null or empty, which leaves only the
	 * header row. Entries flagged COMMENT_DELETED are never shown.
	 */
	public void setComments(ArrayList<CommentInfo> comments) {
		// Relies on setFeeds having created the list first.
		this.comments.clear();
		if (comments != null && (!comments.isEmpty())) {
			// 跳过已删除的评论
			for (CommentInfo commentInfo : comments)
				if (commentInfo.flag != CommentInfo.COMMENT_DELETED)
					this.comments.add(commentInfo);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The header row is always counted: with no post the count is 1, and with 3 comments it is
		// 4.
		return feeds == null ? 1 : comments.size() + 1;// 数据数，加上一条头部
	}

	@Override
	public Object getItem(int position) {
		// Adapter positions are shifted by one for the header: position 2 returns comments.get(1).
		// Positions past the last comment return null.
		return position == 0 ? feeds // 第一个
				: (comments == null || position < 0 || position > comments
						.size()) ? null : comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_DETAIL : TYPE_COMMENT;
	}

	public void setOnCommentActionListener(OnCommentActionListener l) {
		this.listener = l;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getDetailView(View convertView, ViewGroup parent) {
		// The adapter keeps one binder. It is rebuilt only when there is no view to reuse or no
		// binder yet.
		if ((convertView == null) || (detailBinder == null)) {
			convertView = inflater.inflate(R.layout.item_feeds_detail, parent,
					false);
			detailBinder = new FeedsItemBinder(context, convertView, sourceType);
			detailBinder.enableDetailMode();
		}
		// Runs on every call because the reused view may not be the one the binder last looked up.
		detailBinder.findViews(convertView);
		if (feeds != null) {
			// The count shown in the header is overwritten with the local list size, so added or
			// deleted comments are reflected before the server's figure changes.
			feeds.commentcount = comments.size();
			detailBinder.bind(feeds, "", "");
		}
		return convertView;
	}

	/**
	 * 显示评论
	 */
	public View getCommentView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feeds_detail_comment,
					parent, false);
			holder = new CommentHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.user_logo);
			holder.replyerName = (TextView) convertView
					.findViewById(R.id.replyer);
			holder.commentTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.commentText = (CommentTextView) convertView
					.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		// Subtracts one for the header: adapter position 1 is comments.get(0).
		CommentInfo info = comments.get(position - 1);

		// Saved so onClick and onLongClick can find the comment from the row's tag.
		holder.position = position;
		holder.commentTime.setText(TimeFormatter.formatTime(context,
				info.dateline));
		holder.replyerName.setText(info.getFullGxName());

		bindContent(info, holder.commentText);

		// Tapping or long-pressing the row reaches this adapter's onClick and onLongClick, which
		// read the holder from the row's tag.
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);
		// 设置用户头像
		ImageLoader.getInstance().displayImage(info.fbztx, holder.logo,
				ImageOptions.avatarOptions);
		// The uid is stored as a Long in the tag, which onClick unboxes to open the profile.
		holder.logo.setTag(Long.valueOf(info.uid));
		holder.replyerName.setTag(Long.valueOf(info.uid));
		holder.logo.setOnClickListener(this);
		holder.replyerName.setOnClickListener(this);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		switch (type) {
		case TYPE_DETAIL:
			view = getDetailView(convertView, parent);
			break;

		case TYPE_COMMENT:
			view = getCommentView(position, convertView, parent);
			break;
		}
		return view;
	}

	/**
	 * 绑定数据到评论视图中
	 *
	 * @param info
	 * @param view
	 */
	private void bindContent(final CommentInfo info, CommentTextView view) {
		// The reply target's uid is stored here for linkClickListener to read.
		view.setTag(Long.valueOf(info.reuid));
		view.setLinkTextColor(linkColor);
		// 处理回复的自定义文本（实际就是回复谁）
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Example: if regxname is empty, renickname is "Ann" and content is "hi", the text is "回复
		// Ann: hi". index is 3 and the span covers "Ann:" (3 to 7). Without a reply the text is
		// just " hi".
		if (info.isreplay != 0) {
			builder.append("回复").append(SPACE);
			int index = builder.length();
			String whoText = TextUtils.isEmpty(info.regxname) ? info.renickname
					: info.regxname;
			builder.append(whoText).append(COLON);
			builder.setSpan(linkClickListener, index, builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		String contentText = info.content;
		builder.append(SPACE).append(contentText);
		view.setText(builder, TextView.BufferType.SPANNABLE);
	}

	/**
	 * 点击回复对象时打开其个人信息
	 */
	private CommentTextView.LinkClickListener linkClickListener = new CommentTextView.LinkClickListener() {
		@Override
		public void onClick(View widget) {
			// The one listener instance is shared by every comment, so the uid comes from the
			// tapped view's tag, which bindContent set to reuid.
			long uid = (Long) widget.getTag();
			ShowPersonalInfoActivity.startPersonalInfo(context, uid);
		}
	};

	public void setHighlighted(View view, boolean highlight) {
	}

	/**
	 * 评论视图的holder
	 */
	static class CommentHolder {
		ImageView logo;
		TextView replyerName;
		TextView commentTime;
		CommentTextView commentText;
		int position;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The avatar and the name both carry the author uid as a Long tag.
		if (id == R.id.user_logo || id == R.id.replyer) { // 点击用户头像或者名字时，打开个人信息
			long uid = (Long) v.getTag();
			ShowPersonalInfoActivity.startPersonalInfo(context,
					uid);
		}

		// Only a view with id root carries a CommentHolder as its tag; that holder gives the
		// position, and one is subtracted for the header.
		if (id == R.id.root && listener != null) {
			int position = ((CommentHolder) v.getTag()).position;
			CommentInfo comment = comments.get(position - 1);
			listener.onCommentClick(comment.cguid, comment.uid,
					comment.getFullGxName(), position, v.getHeight());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int position = ((CommentHolder) v.getTag()).position;
		CommentInfo comment = comments.get(position - 1);
		// The cguid is kept so the callback can find the comment by identity. Its index may have
		// shifted by the time the response arrives.
		final String commentGuid = comment.cguid;
		// Stamps the comment with its post's guid before it is passed to deleteComment.
		comment.guid = feeds.guid;
		CommentService.deleteComment(feeds.dtype, comment,
				new ResponseCallback<Object>() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						if (error == null) {
							Iterator<CommentInfo> iterator = comments
									.iterator();
							while (iterator.hasNext()) {
								CommentInfo commentInfo = iterator.next();
								// Only the first match is removed before the list refreshes. On an
								// error the list stays unchanged.
								if (commentGuid.equals(commentInfo.cguid)) {
									iterator.remove();
									FeedsDetailAdapter.this
											.notifyDataSetChanged();
									return;
								}
							}
						}
					}
				});
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
