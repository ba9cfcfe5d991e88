/*
 * Lists tag strings as selectable cells. The cell equal to selectedTag is highlighted through
 * TagHolder.updateState. The cell whose text equals the post_type_tag_add string is drawn as the
 * add entry, with its add icon shown and a yellow background. setSelectedTag changes the highlight
 * and rebinds every cell.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xlt.bbg.library.R;

/**
 * 标签 <br/>
 */
public class TagAdapter extends BaseAdapter {

	/** 标签 */
	private String[] tags;

	/** 当前选中的标签 */
	private String selectedTag;

	/** 用于创建VIEW */
	private LayoutInflater inflater;

	/** 添加标签的提示文本 */
	private String addTagText;

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 * @param tags
	 *            标签
	 * @param selectedTag
	 *            选中的标签
	 */
	public TagAdapter(Context context, String[] tags, String selectedTag) {
		// The array is kept by reference and its order is the display order; a null array gives an
		// empty list.
		this.tags = tags;
		this.selectedTag = selectedTag;
		this.inflater = LayoutInflater.from(context);
		// Loaded once; getView compares each tag with this text to spot the add entry.
		this.addTagText = context.getResources().getString(
				R.string.post_type_tag_add);
	}

	/**
	 * Any cell may be highlighted after this call, and a null value leaves none highlighted
	 * because tag.equals(null) is false.
	 */
	public void setSelectedTag(String selectedTag) {
		this.selectedTag = selectedTag;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.length;
	}

	@Override
	public Object getItem(int position) {
		// getView reaches this only for positions below getCount, so the null case appears only
		// when tags is null and nothing is drawn.
		return tags == null ? null : tags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_feeds_tag, parent, false);
			holder = new TagHolder();
			holder.addView = convertView.findViewById(R.id.feeds_tag_add);
			holder.label = (TextView) convertView.findViewById(R.id.feeds_tag);
			holder.checkedView = convertView
					.findViewById(R.id.feeds_tag_checked);
			holder.rootView = convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		} else {
			holder = (TagHolder) convertView.getTag();
		}
		String tag = (String) getItem(position);
		holder.label.setText(tag);
		// The highlight is set before the add-entry check below, which then sets the background of
		// the whole cell.
		holder.updateState(tag.equals(selectedTag));
		if (tag.equals(addTagText)) {
			holder.addView.setVisibility(View.VISIBLE);
			// Views are reused across positions, so isAddTag, the icon visibility and the
			// background are reset on every bind.
			holder.isAddTag = true;
			convertView.setBackgroundResource(R.drawable.btn_yellow_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.btn_main_bg);
			holder.addView.setVisibility(View.GONE);
			holder.isAddTag = false;
		}
		return convertView;
	}

	/**
	 * 标签及其状态
	 */
	public static class TagHolder {

		/** 根视图 */
		public View rootView;

		/** 添加视图 */
		public View addView;

		/** 标签 */
		public TextView label;

		/** 选中状态视图 */
		public View checkedView;

		/** 标记是否为添加标签项 */
		public boolean isAddTag;

		/** 状态更新 */
		public void updateState(boolean selected) {
			// Selection swaps the root background and shows the check mark; deselection restores
			// both.
			if (selected) {
				rootView.setBackgroundResource(R.drawable.btn_yellow_bg);
				checkedView.setVisibility(View.VISIBLE);
			} else {
				rootView.setBackgroundResource(R.drawable.btn_main_bg);
				checkedView.setVisibility(View.GONE);
			}
		}
	}

}
