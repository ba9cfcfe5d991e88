/*
 * Shows another user's profile, fetched from the server by uid: avatar, nickname, post and photo
 * counts, school, class, relation name and purchase status. Which of the school, class, relation
 * and purchase rows are visible is decided once from UserSession.appType. After the profile
 * arrives, the relation and purchase rows prefer the matching entry in MineDataManager's friend
 * cache, filling that cache with a second request when it is empty. Otherwise they fall back to
 * the profile's own values.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

/**
 * 显示个人信息
 */
public class ShowPersonalInfoActivity extends BaseFragmentActivity{
	private RoundImageView avatarImage;
	private ImageView avatarPlaceholder;
	private TextView nameText;
	private TextView releaseCountText;
	private TextView picCountText;
	private TextView kindergartenText;
	private TextView classText;
	private TextView relationText;
	private TextView purchaseText;
	/**
	 * Set only from an intent extra greater than 0; otherwise it stays 0.
	 */
	private long userId = 0;

	/**
	 * Does nothing for a uid of 0 or less, so this method never starts the activity without a
	 * positive id.
	 */
	public static void startPersonalInfo(Context context,long uid) {
		if(uid > 0) {
			Intent i = new Intent(context, ShowPersonalInfoActivity.class);
			i.putExtra("uid", uid);
			context.startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_show_personal_info);
		super.onCreate(savedInstanceState);

		initViews();
		loadData();
	}

	private void initViews() {
		avatarImage = (RoundImageView) findViewById(R.id.iv_photo);
		avatarPlaceholder = (ImageView) findViewById(R.id.iv_photo2);
		nameText = (TextView) findViewById(R.id.tv_name);
		releaseCountText = (TextView) findViewById(R.id.tv_release_dynamic);
		picCountText = (TextView) findViewById(R.id.tv_upload_photo);
		kindergartenText = (TextView) findViewById(R.id.tv_kindergarten);
		classText = (TextView) findViewById(R.id.tv_class);
		relationText = (TextView) findViewById(R.id.tv_relationName);
		purchaseText = (TextView) findViewById(R.id.tv_parent_child_card);

		// the visible sections depend on the stored type code
		if(!TextUtils.isEmpty(UserSession.appType)) {
			// Parsed as an int, so a non-numeric appType throws NumberFormatException here.
			int type = Integer.parseInt(UserSession.appType);
			// 1020 shows the relation and purchase rows and hides school and class; 1021 does the
			// reverse; 1022 shows only the school row. Any other code keeps the layout's own
			// visibility.
			if(type == 1020) {
				findViewById(R.id.layout_kindergarten).setVisibility(View.GONE);
				findViewById(R.id.layout_class).setVisibility(View.GONE);
				findViewById(R.id.layout_relation).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_parent_child_card).setVisibility(View.VISIBLE);
			} else if(type == 1021) {
				findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_relation).setVisibility(View.GONE);
				findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
			} else if(type == 1022) {
				findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_class).setVisibility(View.GONE);
				findViewById(R.id.layout_relation).setVisibility(View.GONE);
				findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
			}
		}

		// 返回
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void loadData() {
		Intent data = getIntent();
		// Without a uid above 0, no request is made and the views keep their layout content.
		if(data != null && data.getLongExtra("uid", 0) > 0) {
			userId = data.getLongExtra("uid", 0);

			showProgress(R.string.global_list_loading);

			ReqPersonalInfo req = new ReqPersonalInfo();
			req.uid = userId;

			MineApi.getOtherPersonalInfo(req, new ResponseCallback() {

				@Override
				public void onResponse(Object response, ServerError2 error) {
					onPersonalInfoLoaded((RspOtherPersonal)response, error);
				}

				public void onPersonalInfoLoaded(RspOtherPersonal response, ServerError2 error) {

					// Dismissed before showRelationAndPurchase runs, because that method may show
					// its own progress for the friends request.
					dismissProgress();
					if(error == null) {
						if(response != null) {
							String url = response.fbztx;
							if(TextUtils.isEmpty(url)) {
								avatarImage.setVisibility(View.GONE);
								avatarPlaceholder.setVisibility(View.VISIBLE);
							} else {
								avatarImage.setVisibility(View.VISIBLE);
								avatarPlaceholder.setVisibility(View.GONE);
								ImageLoader.getInstance().displayImage(url, avatarImage, ImageOptions.avatarOptions);
							}

							nameText.setText(response.nickname);
							releaseCountText.setText(response.bbq_fdt_num);
							picCountText.setText(response.bbq_pic_num);
							// School and class are set even when initViews hid their rows.
							kindergartenText.setText(response.schoolname);
							classText.setText(response.classname);
							showRelationAndPurchase(response.gxname, response.isqzk);
						}
					} else {
						// On failure, only the server message is shown and the views stay
						// unchanged.
						ToastUtil.makeText(ShowPersonalInfoActivity.this, error.getMessage()).show();
					}
				}
			});
		}
	}

	/**
	 * A cached friend entry with this userId wins and supplies its gxname and qzb_flag; otherwise
	 * relationName and purchase from the profile are used. For example, purchase "1" with no
	 * matching friend shows 已购买, while a matching friend with an empty qzb_flag shows 未购买.
	 */
	private void showRelationAndPurchase(final String relationName, String purchase) {
		if (!MineDataManager.getInstance().getFriends().isEmpty()) {
			FriendsData friendsData = MineDataManager.getInstance().findFriendByUid(this.userId);
			if(friendsData != null) {
				this.relationText.setText(friendsData.gxname);
				// The friend's flag replaces the profile's value, even when it is null or empty.
				purchase = friendsData.qzb_flag;
			} else {
				this.relationText.setText(relationName);
			}

			if(TextUtils.isEmpty(purchase)) {
				this.purchaseText.setText("未购买");
			} else if(purchase.equals("1")){
				this.purchaseText.setText("已购买");
			} else {
				this.purchaseText.setText("未购买");
			}
		} else {
			showProgress(R.string.global_list_loading);

			// A final copy is needed because the anonymous callback can read only final locals,
			// and purchase is reassigned in the branch above.
			final String savedFlag = purchase;

			// Fetches the current baby's friends and caches them for later screens, then applies
			// the same rule as the branch above.
			ReqFriendsList req = new ReqFriendsList(UserSession.getCurrentBabyUid());
			MineApi.getFriendsList(req, new ResponseCallback() {

				@Override
				public void onResponse(Object response, ServerError2 error) {
					onFriendsLoaded((RspFriendsList)response, error);
				}

				public void onFriendsLoaded(RspFriendsList response,ServerError2 error) {
					dismissProgress();
					if (error == null) {
						// If the request fails or qyarr is null, the relation and purchase rows
						// keep their layout text.
						if (response.qyarr != null) {
							MineDataManager.getInstance().setFriends(response.qyarr);

							FriendsData friendsData = MineDataManager.getInstance().findFriendByUid(userId);
							String qzbFlag = savedFlag;
							if(friendsData != null) {
								relationText.setText(friendsData.gxname);
								qzbFlag = friendsData.qzb_flag;
							} else {
								relationText.setText(relationName);
							}

							if(TextUtils.isEmpty(qzbFlag)) {
								purchaseText.setText("未购买");
							} else if(qzbFlag.equals("1")){
								purchaseText.setText("已购买");
							} else {
								purchaseText.setText("未购买");
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}
}
