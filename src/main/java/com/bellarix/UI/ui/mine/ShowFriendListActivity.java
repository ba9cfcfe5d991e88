/*
 * Shows one relative or friend of the current baby, chosen by uid: avatar, nickname, post and
 * photo counts, relation name and purchase status. The entry comes from MineDataManager's cached
 * friend list. When that cache is empty, the list for the current baby is fetched, stored there,
 * and then shown. A TimeEvent on EventBus either closes the screen or switches to another uid and
 * reloads. The edit icon opens ModifyFriendsActivity for the shown uid, and its visibility depends
 * on the viewer's qx and the friend's authority.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.event.TimeEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.ModifyFriendsActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

/**
 * 显示亲友信息
 */
public class ShowFriendListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout parentChildCardLayout;
	private LinearLayout babyInfoLayout;

	private RoundImageView avatarImage;
	private ImageView avatarPlaceholder;
	private TextView nameText;
	private TextView releaseCountText;
	private TextView picCountText;
	private TextView relationText;
	private TextView purchaseText;

	/**
	 * Set from the "uid" extra in initViews or from a TimeEvent; a value of 0 or less makes
	 * loadData do nothing.
	 */
	private long userId = 0;

	public static void startFriendList(Context context, long uid) {
		Intent i = new Intent(context, ShowFriendListActivity.class);
		i.putExtra("uid", uid);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_show_friendlist_info);
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		// initViews reads the uid extra, so it must run before loadData.
		initViews();
		loadData();
	}

	private void initViews() {

		rightImageView = (ImageView) findViewById(R.id.actionbar_right_image);
		// Stays hidden until showFriendInfo decides visibility from the viewer's qx.
		rightImageView.setVisibility(View.GONE);

		parentChildCardLayout = (LinearLayout) findViewById(R.id.layout_parent_child_card);
		parentChildCardLayout.setOnClickListener(this);

		babyInfoLayout = (LinearLayout) findViewById(R.id.layout_baby_info);
		babyInfoLayout.setOnClickListener(this);

		avatarImage = (RoundImageView) findViewById(R.id.iv_photo);
		avatarPlaceholder = (ImageView) findViewById(R.id.iv_photo2);
		nameText = (TextView) findViewById(R.id.tv_name);
		releaseCountText = (TextView) findViewById(R.id.tv_release_dynamic);
		picCountText = (TextView) findViewById(R.id.tv_upload_photo);

		purchaseText = (TextView) findViewById(R.id.tv_parent_child_card);
		relationText = (TextView) findViewById(R.id.tv_relationName);

		// 返回
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 编辑
		findViewById(R.id.layout_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(ShowFriendListActivity.this, ModifyFriendsActivity.class);
						i.putExtra("uid", userId);
						startActivity(i);
					}
				});

		Intent data = getIntent();
		// A missing extra reads as 0, which leaves userId at 0.
		if(data != null && data.getLongExtra("uid", 0) > 0) {
			userId = data.getLongExtra("uid", 0);
		}
	}

	private void loadData() {
		if(userId <= 0) {
			return;
		}

		// A non-empty cache is used without a new request, even when another screen filled it.
		if (!MineDataManager.getInstance().getFriends().isEmpty()) {
			showFriendInfo();
		} else {
			showProgress(R.string.global_list_loading);

			ReqFriendsList req = new ReqFriendsList(
					UserSession.getCurrentBabyUid());
			MineApi.getFriendsList(req, new ResponseCallback() {

				@Override
				public void onResponse(Object response, ServerError2 error) {
					onFriendsLoaded((RspFriendsList) response, error);
				}

				public void onFriendsLoaded(RspFriendsList response,
						ServerError2 error) {
					dismissProgress();
					// On an error, or when qyarr is null, only the progress is dismissed and the
					// views keep their layout content.
					if (error == null) {
						if (response.qyarr != null) {
							MineDataManager.getInstance().setFriends(
									response.qyarr);

							showFriendInfo();
						}
					}
				}
			});
		}
	}

	private void showFriendInfo() {
		FriendsData friendsData = MineDataManager.getInstance()
				.findFriendByUid(userId);

		int qx = UserSession.getCurrentQx();
		// For example, a viewer with qx 2 sees the icon except for a friend whose authority is 1.
		// A viewer with qx 1 sees it for every friend except their own uid. Any other qx hides it.
		if(qx == 1 || qx == 2) {
			rightImageView.setVisibility(View.VISIBLE);
		} else {
			rightImageView.setVisibility(View.GONE);
		}

		if(friendsData != null && friendsData.getAuthority() == 1 &&  qx != 1) {
			rightImageView.setVisibility(View.GONE);
		}

		if(friendsData != null && friendsData.uid == UserSession.getUid()) {
			rightImageView.setVisibility(View.GONE);
		}

		// A uid that is not in the list leaves the avatar and text views unchanged.
		if (friendsData != null) {
			String avatar = friendsData.avatar;
			if (TextUtils.isEmpty(avatar)) {
				avatarImage.setVisibility(View.GONE);
				avatarPlaceholder.setVisibility(View.VISIBLE);
			} else {
				avatarImage.setVisibility(View.VISIBLE);
				avatarPlaceholder.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(avatar, avatarImage,
						ImageOptions.avatarOptions);
			}

			nameText.setText(friendsData.nickname);
			releaseCountText.setText(friendsData.fbdt_num);
			picCountText.setText(friendsData.pic_num);
			relationText.setText(friendsData.gxname);

			// Only the flag "1" shows 已购买; null, empty or any other value shows 未购买.
			if (!TextUtils.isEmpty(friendsData.qzb_flag)) {
				if(friendsData.qzb_flag.equals("1")) {
					purchaseText.setText("已购买");
				} else {
					purchaseText.setText("未购买");
				}
			} else {
				purchaseText.setText("未购买");
			}
		}
	}

	public void onEventMainThread(TimeEvent event) {
		if (event != null) {
			// time is used as a uid here, and -1 means close. Any other value of 0 or less stops
			// in loadData without changing the views.
			if (event.time == -1) {
				finish();
			} else {
				userId = event.time;
				loadData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.mine_modify;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_parent_child_card:
			break;
		case R.id.layout_baby_info:
			Intent i = new Intent(this, ShowBabyInfoActivity.class);
			i.putExtra("uid", userId);
			startActivity(i);

			break;
		}
	}
}
