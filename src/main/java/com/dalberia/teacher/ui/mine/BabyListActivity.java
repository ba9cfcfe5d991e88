/*
 * Lists the babies held in the login session and, on a tap, opens either their info page or their
 * daily report, as the mode extra chooses. loadBabies copies session.baobaodata into BabyAdapter
 * and switches PageStateHelper between loading, empty and content; the reload button calls it
 * again. Because the adapter keeps the array order, a list position is also an index into
 * session.baobaodata, and ShowBabyInfoActivity relies on that.
 */
package com.dalberia.teacher.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.mine.DailyReportActivity;
import com.bellarix.UI.ui.widget.PageStateHelper;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BabyListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private BabyAdapter adapter;
	private PageStateHelper stateHelper;
	/**
	 * Overwritten from the intent on each loadBabies call. onItemClick treats any value other than
	 * MODE_VIEW_INFO as the daily-report mode.
	 */
	private int mode = MODE_VIEW_INFO;

	/**
	 * The mode travels under the extra key "id"; without it, loadBabies falls back to
	 * MODE_VIEW_INFO.
	 */
	public static void start(Context context, int mode) {
		Intent intent = new Intent(context, BabyListActivity.class);
		intent.putExtra("id", mode);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_growth_archives);
		super.onCreate(savedInstanceState);

		initViews();
		loadBabies();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new BabyAdapter(this);
		listView.setAdapter(adapter);

		View loadingView = findViewById(R.id.loading_container);
		stateHelper = new PageStateHelper(listView, loadingView, this, this);

		listView.setOnItemClickListener(this);
	}

	public static final int MODE_VIEW_INFO = 1, MODE_DAILY_REPORT = 2;

	/**
	 * Reads the mode again on every call, including reloads from btn_reload. Without a session or
	 * baby array, the empty state is shown and the list is left as it was.
	 */
	private void loadBabies() {
		Intent intent = getIntent();
		if (intent != null) {
			mode = intent.getIntExtra("id", MODE_VIEW_INFO);
		}

		// The session is read synchronously, so the loading state is replaced within the same
		// call.
		stateHelper.showState(PageStateHelper.STATE_LOADING);
		RspLogin session = UserSession.session;
		if (session == null || session.baobaodata == null) {
			stateHelper.showState(PageStateHelper.STATE_EMPTY);
		} else {
			stateHelper.showState(PageStateHelper.STATE_CONTENT);
			adapter.setBabies(session.baobaodata);
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.baby_list_name;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			loadBabies();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mode == MODE_VIEW_INFO) {
			// Passes the position, not the baby. ShowBabyInfoActivity looks the baby up again in
			// session.baobaodata, which matches because setBabies copies that array in order.
			ShowBabyInfoActivity.start(this, position);
		} else {
			DailyReportActivity.start(this,
					(BaobaoData) listView.getAdapter().getItem(position));
		}
	}

	private class BabyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<BaobaoData> babies;

		public BabyAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			babies = new ArrayList<BaobaoData>();
		}

		/**
		 * Replaces the whole list with the array's elements in their order. arr must not be null,
		 * which loadBabies checks before calling.
		 */
		public void setBabies(BaobaoData[] arr) {
			babies.clear();
			for (BaobaoData item : arr) {
				babies.add(item);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return babies.size();
		}

		@Override
		public Object getItem(int position) {
			return babies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views are cached in a ViewHolder tag.
			// Recycled rows reuse that holder, so every field is set again below for the new item.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.mine_baby_list_item,
						parent, false);

				holder.photoView = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ageView = (TextView) convertView
						.findViewById(R.id.tv_age);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BaobaoData item = (BaobaoData) getItem(position);
			ImageLoader.getInstance().displayImage(item.avartar,
					holder.photoView, ImageOptions.avatarOptions);
			holder.nameView.setText(item.realname);
			holder.ageView.setText(item.age);

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView photoView;
		TextView nameView;
		TextView ageView;
	}
}
