/*
 * Shows one album's photos in a three-column grid and lets the user check and uncheck them up to a
 * limit. The hosting activity must implement FragmentHost, which supplies the mode, the limit and
 * the shared selected-image list; onAttach enforces this before any view is built. onCreateView
 * loads stored photo paths, builds the grid and top bar, then shows the count; showAlbum later
 * swaps the album's images into the grid. Cell taps add or remove ImageBeans on the host's list,
 * while the preview, album and send controls are handed to the ItemActionListener and SendListener
 * set from outside.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.dao.model.PhotoPathBean;
import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.List;

public class AllPicFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	private static final String LOG_TAG = "pic";
	public static final String TMP_VALUE = "tmp";
	private View topBar;
	private GridView gridView;
	private TextView previewText;
	private Button sendButton;
	private ImageView imageView;
	/**
	 * Set in onAttach and dereferenced without null checks by the click handlers, the grid setup
	 * and the count text, so these only work while attached.
	 */
	private FragmentHost host;
	private PhotoGridAdapter gridAdapter;
	/**
	 * Backs the grid adapter one to one, so a grid position is an index here; it may start with a
	 * type -1 camera bean, shifting every photo by one.
	 */
	private ArrayList<ImageBean> images = new ArrayList<ImageBean>();
	private TextView titleView;
	private AlbumBean album;
	/**
	 * Index of the album last passed to showAlbum; 0 together with FROM_BROWSER mode marks
	 * position 0 as the camera cell.
	 */
	private int albumIndex;
	/**
	 * Optional; while it is null, album and preview taps do nothing.
	 */
	private ItemActionListener itemListener = null;
	/**
	 * Paths read from LocalDatabase; isPhotoSelected scans them while cells are bound, so they
	 * must be loaded before the grid draws.
	 */
	private List<PhotoPathBean> photoPaths;

	private SendListener sendListener = null;

	public void setSendListener(SendListener sendListener) {
		this.sendListener = sendListener;
	}

	public static AllPicFragment newInstance() {
		return new AllPicFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast with IllegalArgumentException when the activity cannot provide mode, limit
		// and selection list.
		if (!(getActivity() instanceof FragmentHost)) {
			throw new IllegalArgumentException(activity + " must implement interface " + FragmentHost.class.getSimpleName());
		}
		host = (FragmentHost) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_all_pic_browser, container, false);
		// Order matters: photoPaths must exist before the adapter binds cells, previewText is
		// found in initGridView before updatePreviewText uses it, and initTopBar sets titleView
		// for later showAlbum calls.
		loadPhotos();
		initGridView(root);
		initTopBar(root);
		updatePreviewText();
		return root;
	}

	public void loadPhotos() {
		photoPaths = LocalDatabase.getInstance().listPhotoPaths(false);
		for (int i = 0; i < photoPaths.size(); i++) {
		}
	}

	/**
	 * Linear scan returning 1 when the path equals any stored photo path and 0 otherwise,
	 * including for a null path; for example, "/a.jpg" stored at index 3 stops the loop there and
	 * returns 1.
	 */
	public int isPhotoSelected(String path) {
		int flag = 0;
		if (path != null) {
			for (int i = 0; i < photoPaths.size(); i++) {
				if (path.equals(photoPaths.get(i).getPhotoPath())) {
					flag = 1;
					break;
				}
			}
		}
		return flag;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setItemListener(ItemActionListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// In FROM_BROWSER mode the first album gets a camera cell prepended at position 0 (see showAlbum), so
		// that cell is never toggled as an image. Opening the camera is still blocked once the
		// selection limit is reached.
		if (host.getMode() == AllPicBrowserActivity.FROM_BROWSER && position == 0 && albumIndex == 0) {
			// 点击的是相机图标
			if (host.getSelectedImages().size() >= host.getMaxCount() && getActivity() != null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.image_beyong_limit, host.getMaxCount()), Toast.LENGTH_SHORT).show();
			} else {
				itemListener.onOpenCamera();

			}
		} else {
			if (position >= 0) {
				// The toggle direction comes from the cell's ViewHolder, whose selected flag
				// getView sets from the bean's isSelected.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (!holder.selected) {
					// 选中
					if (host.getSelectedImages().size() >= host.getMaxCount() && getActivity() != null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.image_beyong_limit, host.getMaxCount()), Toast.LENGTH_SHORT).show();
						return;
					}
					holder.setChecked(true);
					ImageBean imageBean = images.get(position);
					imageBean.setSelected(true);
					// The bean itself goes on the host's list; removal below finds it again
					// through ArrayList.remove(Object), that is, through equals().
					host.getSelectedImages().add(imageBean);
				} else {
					// 取消选择
					holder.setChecked(false);
					ImageBean imageBean = images.get(position);
					imageBean.setSelected(false);
					host.getSelectedImages().remove(imageBean);
				}
				// Refreshes the text with the new selected count and the limit.
				updatePreviewText();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against one view id, so a tap runs at most one action.
		int viewId = v.getId();
		if (viewId == R.id.image_select_preview) {
			previewSelected();
		}
		if (viewId == R.id.btn_chat_pic_send) {
			if (sendListener != null) {
				// Passes the host's original flag as it stands when send is tapped; with no
				// SendListener set, nothing happens.
				sendListener.onSend(host.isOriginal());
			}
		}
		if (viewId == R.id.image_dir_open) {
			openAlbumList();
		}
	}

	/**
	 * A null album is ignored. For album index 0 in FROM_BROWSER mode, a type -1 bean is put first so the
	 * camera cell takes position 0 and every photo shifts by one.
	 */
	public void showAlbum(AlbumBean albumBean, int albumIndex) {
		if (albumBean != null) {
			this.albumIndex = albumIndex;
			this.album = albumBean;
			// titleView is null until initTopBar runs; initTopBar then applies the stored album's
			// title itself.
			if (titleView != null) {
				titleView.setText(albumBean.getTitle());
			}
			if (albumIndex == 0 && host.getMode() == AllPicBrowserActivity.FROM_BROWSER) {
				ImageBean imageBean = new ImageBean();
				imageBean.setType(-1);
				// A fresh list is built so prepending the camera bean does not change the album's
				// own image list.
				images = new ArrayList<ImageBean>();
				images.add(imageBean);
				images.addAll(albumBean.getImages());
			} else {
				// This branch shares the album's list directly instead of copying it.
				images = albumBean.getImages();
			}
			// gridAdapter is created in initGridView, so showAlbum needs the view to have been
			// created.
			gridAdapter.notifyDataSetChanged();
		}
	}

	private void initGridView(View v) {
		gridView = (GridView) v.findViewById(R.id.gv_chat_pic_send);
		previewText = (TextView) v.findViewById(R.id.image_select_preview);
		sendButton = (Button) v.findViewById(R.id.btn_chat_pic_send);

		gridView.setOnItemClickListener(this);
		previewText.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// 横排3个
		int padding = getResources().getDimensionPixelSize(R.dimen.margin_tiny) * 4;
		float itemWidth = (getResources().getDisplayMetrics().widthPixels * 1.0f - padding) / 3;
		int itemHeight = (int) itemWidth;

		gridAdapter = new PhotoGridAdapter();
		gridAdapter.setItemHeight(itemHeight);
		gridView.setAdapter(gridAdapter);

		// FROM_POST labels the button as a post action; every other mode labels it as send.
		if (host.getMode() == AllPicBrowserActivity.FROM_POST) {
			sendButton.setText(R.string.post_action);
		} else {
			sendButton.setText(R.string.image_send);
		}
	}

	private void initTopBar(View v) {
		topBar = v.findViewById(R.id.tb_topbar);
		View back = topBar.findViewById(R.id.actionbar_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops this fragment's back stack entry when there is one and otherwise
				// finishes the whole activity.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
		View dirOpenButton = topBar.findViewById(R.id.image_dir_open);
		// Routed through this fragment's onClick, which calls openAlbumList.
		dirOpenButton.setOnClickListener(this);

		titleView = (TextView) topBar.findViewById(R.id.actionbar_title);
		// Covers showAlbum having run before the top bar existed.
		if (album != null) {
			titleView.setText(album.getTitle());
		}
	}

	private void openAlbumList() {
		if (itemListener != null) {
			itemListener.onOpenAlbum();
		}
	}

	private void previewSelected() {
		if (itemListener != null) {
			itemListener.onPreview();
		}
	}

	private void sendSelectedPaths() {
		// Collects the selected beans' paths into EXTRA_SELECTED_PATH, returns them with RESULT_OK
		// and finishes; it does nothing while detached.
		if (getActivity() != null) {
			ArrayList<String> paths = new ArrayList<String>();
			for (ImageBean imageBean : host.getSelectedImages()) {
				paths.add(imageBean.getPath());
			}

			Log.d(LOG_TAG, "handleClickSendBtn  path size = " + paths.size());

			Intent data = new Intent();
			data.putStringArrayListExtra(AllPicBrowserActivity.EXTRA_SELECTED_PATH, paths);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	private void updatePreviewText() {
		// Formats the selected count and the limit into images_preview; previewText must already
		// be bound by initGridView.
		previewText.setText(getString(R.string.images_preview, host.getSelectedImages().size(), host.getMaxCount()));
	}

	/**
	 * Two view types, 0 for the type -1 camera bean and 1 for photos, so recycling never hands a
	 * photo cell to the camera slot or the reverse.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private int itemHeight;

		public void setItemHeight(int itemHeight) {
			this.itemHeight = itemHeight;
		}

		@Override
		public int getItemViewType(int position) {
			ImageBean imageBean = (ImageBean) getItem(position);
			return imageBean.getType() == -1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns.
			return 2;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object getItem(int i) {
			return images == null ? null : images.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		private View createPlaceholderView(View view, ViewGroup vg) {
			// Only a camera cell can come back as convertView here, because recycling keeps view
			// types apart; a new one gets the square cell height.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// 拍照的放在第一位
				view = inflater.inflate(R.layout.item_take_photo, vg, false);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			}
			return view;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			int type = getItemViewType(i);
			View view = null;
			if (type == 0) {
				view = createPlaceholderView(convertView, viewGroup);
			} else {
				ViewHolder holder;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					convertView = inflater.inflate(R.layout.item_pic_browser, viewGroup, false);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

					holder = new ViewHolder();
					holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_pic_browser);
					holder.checkView = (ImageView) convertView.findViewById(R.id.cb_pic_browser);
					holder.selectedView = (ImageView) convertView.findViewById(R.id.cb_pic_already_select);
					convertView.setTag(holder);
				} else {
					// Recycled photo cells carry the ViewHolder that was stored in their tag when
					// they were first inflated.
					holder = (ViewHolder) convertView.getTag();
				}

				ImageBean imageBean = (ImageBean) getItem(i);
				if (imageBean != null) {
					if (imageBean.getType() == -1) {
						// placeholder view,do nothing!
					} else {
						// 勾选
						holder.checkView.setVisibility(View.VISIBLE);
						holder.setChecked(imageBean.isSelected());

						// 显示图片,使用ImageLoader加载
						String imagePath;
						// Prefers the thumbnail path and falls back to the full image when no
						// thumbnail is recorded.
						if (TextUtils.isEmpty(imageBean.getThumbPath())) {
							imagePath = imageBean.getPath();
						} else {
							imagePath = imageBean.getThumbPath();
						}
						// A second badge marks photos whose full path appears among the stored
						// photo paths, separate from the checkbox state.
						if (isPhotoSelected(imageBean.getPath()) == 1) {
							holder.selectedView.setVisibility(View.VISIBLE);
						} else {
							holder.selectedView.setVisibility(View.GONE);
						}
						// The thumbnail's tag remembers the last requested path, so rebinding a
						// cell to the same image skips a new load; scrolling back to a cell
						// already tagged "/x.jpg" leaves it as is.
						if (!TextUtils.isEmpty(imagePath) && !imagePath.equals(holder.thumbView.getTag())) {
							holder.thumbView.setTag(imagePath);
							// The thumbnail is sized to the square cell minus its padding; for
							// example, 354 px with 4 px on each side gives 346 by 346.
							int widthPixel = itemHeight - convertView.getPaddingLeft() - convertView.getPaddingRight();
							int heightPixel = itemHeight - convertView.getPaddingTop() - convertView.getPaddingBottom();
							holder.thumbView.getLayoutParams().width = widthPixel;
							holder.thumbView.getLayoutParams().height = heightPixel;
							ImageLoader.getInstance().displayImage("file://" + imagePath, holder.thumbView, ImageOptions.thumbnailOptions);
						}
					}
				} else {
					// Clearing the tag makes the next real path load instead of matching a stale
					// one.
					holder.thumbView.setTag(null);
				}
				view = convertView;
			}
			return view;
		}
	}

	/**
	 * selected mirrors the checkbox drawable; onItemClick reads it to choose between checking and
	 * unchecking.
	 */
	static class ViewHolder {
		ImageView thumbView;
		ImageView checkView;
		ImageView selectedView;
		boolean selected;

		public void setChecked(boolean isSelected) {
			this.selected = isSelected;
			if (isSelected) {
				checkView.setImageResource(R.drawable.checkbox_album_img_selected);
			} else {
				checkView.setImageResource(R.drawable.checkbox_album_img_unselected);
			}
		}

	}

	/**
	 * getMode() FROM_BROWSER enables the camera cell; FROM_POST switches the button to the post label.
	 * getSelectedImages() must return the same mutable list on each call, because selections are
	 * added and removed on it directly.
	 */
	public interface FragmentHost {
		public void setOriginal(boolean original);

		public int getMode();

		public int getMaxCount();

		public ArrayList<ImageBean> getSelectedImages();

		public boolean isOriginal();
	}

	/**
	 * The fragment calls onOpenCamera from the camera cell, onOpenAlbum from the album button and
	 * onPreview from the preview text.
	 */
	public interface ItemActionListener {
		public void onItemAction(View view, int position, int action);

		public void onOpenAlbum();

		public void onPreview();

		public void onOpenCamera();
	}

	/**
	 * Receives the host's original flag read at the moment the send button is tapped.
	 */
	public interface SendListener {
		public void onSend(boolean isOriginal);
	}
}
