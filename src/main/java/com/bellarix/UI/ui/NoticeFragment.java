/*
 * Shows notices in a pull-to-refresh list. A full load replaces the adapter's contents and sets
 * the empty-state view. Pulling down sends a LIST_NEWER request with the adapter's newestDateline
 * and prepends the reply; pulling up sends LIST_OLDER with oldestDateline and appends it. Either
 * pull falls back to a full load when the list is empty. Tapping a row copies the notice's omode
 * and url into a CustomMessageData and runs its action.
 */
package com.bellarix.UI.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.TaskChangedEvent;
import com.bellarix.UI.server.NoticeApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.server.bean.notice.RspListNotice;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class NoticeFragment extends BaseEmptyFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	

	protected PullToRefreshListView pullListView;
	private NoticeAdapter adapter;
	private ListView listView;
	
	public static NoticeFragment newInstance() {
		NoticeFragment fragment = new NoticeFragment();
		// Sets the lazyMode flag inherited from BaseEmptyFragment before the fragment is returned.
		fragment.lazyMode = true;
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_notice_list, container, false);

		pullListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		pullListView.setOnItemClickListener(this);
		// BOTH enables the pull-down and pull-up handlers below.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(adapter.getCount() == 0){//本地无数据，重新加载
					// The spinner closes after a fixed 1000 ms, whether or not the full load has
					// answered by then.
					loadNotices();
					pullListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							pullListView.onRefreshComplete();
						}
					}, 1000);
				}else{
					// newestDateline is the first item's dateline, kept by replaceNotices and
					// prependNotices.
					NoticeApi.listNotices(new ReqListNotice(ReqListNotice.LIST_NEWER,adapter.newestDateline), new ResponseCallback() {
						
						@Override
						public void onResponse(Object data, ServerError2 error) {
							handleResponse((RspListNotice)data,error);
						}
						
						public void handleResponse(RspListNotice rsp,ServerError2 error){
							if(error == null && rsp != null && rsp.arr != null){
								// A reply with from equal to 1 resets the unread count to 0 and
								// posts TaskChangedEvent so subscribers can refresh.
								if(rsp.from == 1){
									AccountManager.getInstance().setUnreadCount(0);
									EventBus.getDefault().post(new TaskChangedEvent());
								}

								// The items are prepended only on success with a non-null array;
								// on an error the list stays as it was.
								adapter.prependNotices(rsp.arr);
							}

							// The spinner closes 1000 ms after any reply, including an error.
							pullListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									pullListView.onRefreshComplete();
								}
							}, 1000);
						}
					});
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(adapter.getCount() == 0){
					loadNotices();
					pullListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							pullListView.onRefreshComplete();
						}
					}, 1000);
				}else{
					// oldestDateline is the last item's dateline, kept by replaceNotices and
					// appendNotices.
					NoticeApi.listNotices(new ReqListNotice(ReqListNotice.LIST_OLDER,adapter.oldestDateline), new ResponseCallback() {
						
						@Override
						public void onResponse(Object data, ServerError2 error) {
							handleResponse((RspListNotice)data,error);
						}
						
						public void handleResponse(RspListNotice rsp,ServerError2 error){
							if(error == null && rsp != null && rsp.arr != null){
								if(rsp.from == 1){
									AccountManager.getInstance().setUnreadCount(0);
									EventBus.getDefault().post(new TaskChangedEvent());
								}

								adapter.appendNotices(rsp.arr);
							}
							
							pullListView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									pullListView.onRefreshComplete();
								}
							}, 1000);
						}
					});
				}
			}
		});
		
		listView = pullListView.getRefreshableView();
		// Pauses image loading both while scrolling and while flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// The adapter must exist before any pull, since both handlers read its count and
		// datelines.
		adapter = new NoticeAdapter(getActivity());
		listView.setAdapter(adapter);
		
		return view;
	};

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty view is attached before onVisible runs, so the loading state set by
		// loadNotices has a view to show.
		setupEmptyView(listView);
		onVisible();
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		if(getUserVisibleHint()){
			loadNotices();
		}
	}
	
	@Override
	protected void onInvisible() {
		super.onInvisible();
	}
	
	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		onVisible();
	}
	
	// Reloads the whole list and switches the empty-state view by the result
	private void loadNotices(){
		// STATE_LOADING is set before the request. The callback then sets STATE_CONTENT for a
		// non-empty list, STATE_EMPTY for an empty success and STATE_LOAD_FAIL for an error.
		setEmptyState(STATE_LOADING);
		// LIST_LATEST with dateline 0 requests the full list, unlike the paged LIST_NEWER and LIST_OLDER.
		NoticeApi.listNotices(new ReqListNotice(ReqListNotice.LIST_LATEST,0L), new ResponseCallback() {
			
			@Override
			public void onResponse(Object data, ServerError2 error) {
				handleResponse((RspListNotice)data,error);
			}
			
			public void handleResponse(RspListNotice rsp,ServerError2 error){
				// Content is shown only for a non-empty success; an empty success and an error
				// each get their own empty state.
				if(error == null && rsp.arr != null && !rsp.arr.isEmpty()){
					setEmptyState(STATE_CONTENT);
					adapter.replaceNotices(rsp.arr);
				}else{
					if(error == null){
						setEmptyState(STATE_EMPTY);
					}else{
						setEmptyState(STATE_LOAD_FAIL);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The reload button starts a new full load.
		if (v.getId() == R.id.btn_reload) {
			loadNotices();
		} else if (v.getId() == R.id.empty_action) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter at the clicked position.
		NoticeInfo noticeInfo = (NoticeInfo)parent.getAdapter().getItem(position);
		
		CustomMessageData customMsg = new CustomMessageData();
		customMsg.op = noticeInfo.omode;
		customMsg.url = noticeInfo.url;
		
		customMsg.opAction(getActivity());
	}
	
	/**
	 * Keeps notices in display order and tracks two paging cursors: the first item's dateline for
	 * newer pages and the last item's for older ones.
	 */
	private class NoticeAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Context context;
		
		private LinkedList<NoticeInfo> notices;
		public long newestDateline;//界面刷新时，顶端第一个datetime
		public long oldestDateline;//界面刷新时，列表下方最后一个datetime
	
	public NoticeAdapter(Context context) {
		super();
		this.context = context;
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		notices = new LinkedList<NoticeInfo>();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	/**
	 * For a list [d5,d4] and a batch [d7,d6], the list becomes [d7,d6,d5,d4] and newestDateline
	 * becomes d7. An empty or null batch changes nothing.
	 */
	public  void prependNotices(ArrayList<NoticeInfo> noticeList){
		if(noticeList != null && noticeList.size() > 0){
			this.newestDateline = noticeList.get(0).dateline;
			notices.addAll(0,noticeList);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * For a list [d5,d4] and a batch [d3,d2], the list becomes [d5,d4,d3,d2] and oldestDateline
	 * becomes d2.
	 */
	public void appendNotices(ArrayList<NoticeInfo> noticeList){
		if(noticeList != null && noticeList.size() > 0){
			notices.addAll(noticeList);
			this.oldestDateline = noticeList.get(noticeList.size()-1).dateline;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * An empty list resets both cursors to 0, the same dateline loadNotices sends for a full load.
	 */
	public void replaceNotices(ArrayList<NoticeInfo> noticeList){
		notices.clear();
		notices.addAll(noticeList);
		if(notices.size() > 0){
			this.oldestDateline = notices.get(notices.size()-1).dateline;
			this.newestDateline = notices.get(0).dateline;
		}else{
			this.oldestDateline = 0;
			this.newestDateline = 0;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}
	
	public NoticeInfo getNotice(int position){
		// LinkedList.get walks the list, so the cost grows with position.
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when items are prepended.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows cache their child views in a ViewHolder tag; recycled rows reuse it.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notice_detail, parent,false);
			holder.userLogo =(ImageView)convertView.findViewById(R.id.user_logo);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			holder.publishTime = (TextView)convertView.findViewById(R.id.publish_time);
			holder.content = (TextView)convertView.findViewById(R.id.info);
			holder.contentImage = (ImageView)convertView.findViewById(R.id.logo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		NoticeInfo noticeInfo = getNotice(position);
			
		// Visibility is set on every bind because recycled rows keep the previous state. GONE
		// collapses the row when there is no image URL.
		if(!TextUtils.isEmpty(noticeInfo.imgurl)){
			holder.contentImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(noticeInfo.imgurl, holder.contentImage,ImageOptions.defaultOptions);
		}else{
			holder.contentImage.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(noticeInfo.avatar, holder.userLogo,ImageOptions.avatarOptions);
		holder.userName.setText(noticeInfo.nickname);
		holder.content.setText(noticeInfo.content);
		// dateline is a boxed Long, unboxed here before it is formatted.
		holder.publishTime.setText(TimeFormatter.formatTime(context, noticeInfo.dateline.longValue()));
		// The row position is stored on the holder but not read in this file.
		holder.position = position;
		
		return convertView;
	}
	
}
	
	static class ViewHolder {
		ImageView userLogo;
		TextView userName;
		TextView publishTime;
		TextView content;
		ImageView contentImage;
		int position;
	}
}
