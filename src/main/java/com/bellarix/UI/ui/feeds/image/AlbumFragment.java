/*
 * Lists photo albums with a cover, title and image count, and reports the tapped row's index to an
 * OnAlbumSelectListener. The fragment holds the album list, and the inner AlbumAdapter reads that
 * field directly. setAlbums can therefore be called before or after the view exists: the adapter
 * made in onCreateView picks up whatever list is current. The top bar's back button pops the
 * fragment back stack.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.ui.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

/**
 * 相册选择
 * <br/>
 */
public class AlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static final String ARG_PICS = "pic";
	
	/** 相册列表 */
	private ListView listView;
	
	/** 顶部栏 */
	private View topBar;
	
	/** 相册列表 */
	private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();
	
	/** 相册适配器 */
	private AlbumAdapter adapter = null;
	
	/** 相册选择 */
	private OnAlbumSelectListener listener = null;

	/**
	 * The Bundle is attached as the fragment arguments without being read.
	 */
	public static AlbumFragment newInstance(Bundle params) {
		AlbumFragment fragment = new AlbumFragment();
		fragment.setArguments(params);
		return fragment;
	}

	/**
	 * 相册选择监听器
	 */
	public static interface OnAlbumSelectListener {
		/**
		 * albumIndex is the list position. No header rows are added, so it equals the index into
		 * the albums list passed to setAlbums.
		 */
		public void onAlbumSelected(int albumIndex);
	}
	
	
	public void setListener(OnAlbumSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The new list replaces the old reference and is not copied. Before onCreateView, adapter is
	 * null and no refresh is needed, because the adapter will read this field when it is created.
	 */
	public void setAlbums(ArrayList<AlbumBean> albums) {
		this.albums = albums;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Returns no view when the fragment is not attached to an activity.
		if (getActivity() == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_pic_album, container, false);
		
		listView = (ListView) view.findViewById(R.id.lv_chat_album);
		listView.setOnItemClickListener(this);
		
		// 配置返回
		initTopBar(view);
		
		adapter = new AlbumAdapter(getActivity());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onAlbumSelected(position);
		}
	}

	/**
	 * 配置顶部布局
	 *
	 * @param view
	 */
	private void initTopBar(View view) {
		topBar = view.findViewById(R.id.tb_topbar);
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText(R.string.image_select_album);

		View backView = view.findViewById(R.id.actionbar_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves this screen by popping the back stack instead of finishing the
				// activity.
				getFragmentManager().popBackStack();
			}
		});
	}
	
	/**
	 * 相册列表的数据适配器
	 */
	class AlbumAdapter extends BaseAdapter {
		
		private Context context;
		
		public AlbumAdapter(Context context) {
			this.context = context;
		}
		
		/** {@inheritDoc} */
		@Override
		public int getCount() {
			// A null list, for example from setAlbums(null), shows an empty list.
			return albums == null ? 0 : albums.size();
		}
		
		/** {@inheritDoc} */
		@Override
		public Object getItem(int position) {
			return albums == null ? null : albums.get(position);
		}
		
		/** {@inheritDoc} */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_album, parent, false);
				holder = new AlbumHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.iv_chat_album_first);
				holder.count = (TextView) convertView.findViewById(R.id.tv_chat_album_count);
				holder.title = (TextView) convertView.findViewById(R.id.tv_chat_album_title);
				convertView.setTag(holder);
			}
			else {
				holder = (AlbumHolder) convertView.getTag();
			}
			
			AlbumBean album = (AlbumBean) getItem(position);
			if (album != null) {
				// The cover is forced to a square of avatar_normal pixels by changing the layout
				// params in place before loading, so every row keeps the same size.
				int coverSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_normal);
				// The count comes from the number of images in the album, formatted with the
				// image_album_count string.
				holder.count.setText(context.getString(R.string.image_album_count, album.getImages().size()));
				holder.title.setText(album.getTitle());
				holder.cover.getLayoutParams().width = coverSize;
				holder.cover.getLayoutParams().height = coverSize;
				ImageLoader.getInstance().displayImage("file://" + album.getPath(), holder.cover);
			}
			return convertView;
		}
	}
	
	/**
	 * The holder is stored as each row's tag so a reused view skips the findViewById lookups.
	 */
	static class AlbumHolder {
		/* 封面 */
		public ImageView cover;
		public TextView title;
		public TextView count;
	}
	
}
