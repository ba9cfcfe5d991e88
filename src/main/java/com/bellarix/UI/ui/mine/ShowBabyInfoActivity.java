/*
 * Shows the profile of one baby from the logged-in session: name, age, birthday, sex, school,
 * class and avatar. The baby is chosen by its position in the session's baby array, taken from the
 * "index" extra or else from the session's current index. A CountEvent received over EventBus
 * switches to another position while the screen is open. The edit icon is visible only when that
 * baby's qx is 1, and tapping it opens ModifyBabyInfoActivity in edit mode. When the current qx is
 * 1 and required fields are missing, loading opens the same activity in completion mode at once.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.event.CountEvent;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

/**
 * 显示宝宝信息
 */
public class ShowBabyInfoActivity extends BaseFragmentActivity {
	private RoundImageView avatarImage;
	private ImageView avatarPlaceholder;
	private TextView nameText;
	private TextView nameRowText;
	private TextView ageText;
	private TextView birthdayText;
	private TextView sexText;
	private TextView kindergartenText;
	private TextView gradeText;
	private ImageView backImage;

	/**
	 * Position in UserSession.session.baobaodata; it is replaced by the intent extra or by a
	 * CountEvent.
	 */
	private int babyIndex = 0;

	/**
	 * index selects the baby by array position; a negative value makes loadData use
	 * UserSession.babyIndex instead.
	 */
	public static void startBabyInfo(Context context, int index) {
		Intent i = new Intent(context, ShowBabyInfoActivity.class);
		i.putExtra("index", index);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_show_baby_info);
		super.onCreate(savedInstanceState);

		// Registered before any data loads and undone in onDestroy.
		EventBus.getDefault().register(this);
		// Binds the view fields. It must run before loadData, which writes to them.
		initViews();

		loadData();
	}

	private void initViews() {
		avatarImage = (RoundImageView) findViewById(R.id.iv_baby_photo);
		avatarPlaceholder = (ImageView) findViewById(R.id.iv_photo2);
		nameText = (TextView) findViewById(R.id.tv_baby_name);
		nameRowText = (TextView) findViewById(R.id.tv_baby_name2);
		ageText = (TextView) findViewById(R.id.tv_baby_age);
		birthdayText = (TextView) findViewById(R.id.tv_baby_age2);
		sexText = (TextView) findViewById(R.id.tv_baby_sex);
		kindergartenText = (TextView) findViewById(R.id.tv_baby_kindergarten);
		gradeText = (TextView) findViewById(R.id.tv_baby_grade);

		rightImageView = (ImageView) findViewById(R.id.actionbar_right_image);
		backImage = (ImageView) findViewById(R.id.actionbar_back);
	}

	private void loadData() {
		babyIndex = UserSession.babyIndex;
		Intent data = getIntent();
		// A missing extra reads as -1. So with no extra the session index is kept, while an extra
		// of 2 selects the third baby.
		if (data != null && data.getIntExtra("index", -1) > -1) {
			babyIndex = data.getIntExtra("index", UserSession.babyIndex);
		}

		BaobaoData baobaoData = getBabyData();

		showBabyInfo(baobaoData);

		// rightImageView is the action-bar edit icon bound in initViews.
		if (baobaoData != null && baobaoData.qx == 1) {
			rightImageView.setVisibility(View.VISIBLE);
		} else {
			rightImageView.setVisibility(View.GONE);
		}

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
						ModifyBabyInfoActivity.startModifyBabyInfo(
								ShowBabyInfoActivity.this,
								ModifyBabyInfoActivity.MODE_EDIT, babyIndex);
					}
				});

		// Any one gap is enough: an empty realname, gender 0, an empty avatar, or an avatar url
		// containing "lasttime=0". The completion screen then opens over this one immediately.
		if (UserSession.getCurrentQx() == 1
				&& baobaoData != null
				&& (baobaoData.realname.length() == 0
						|| baobaoData.gender == 0
						|| baobaoData.avartar.length() == 0 || baobaoData.avartar
						.indexOf("lasttime=0") != -1)) {
			ModifyBabyInfoActivity.startModifyBabyInfo(this,
					ModifyBabyInfoActivity.MODE_COMPLETE, babyIndex);
		}
	}

	private void showBabyInfo(BaobaoData baoData) {
		// A null baby leaves every view as the layout set it.
		if (baoData != null) {
			nameText.setText(baoData.realname);
			nameRowText.setText(baoData.realname);
			ageText.setText(baoData.age);
			// For example, 2015, 6 and 1 give "2015年6月1日".
			birthdayText.setText(String.format("%d年%d月%d日", baoData.birthyear,
					baoData.birthmonth, baoData.birthday));
			// Only gender 1 shows 男孩; 0 and every other value show 女孩.
			sexText.setText(baoData.gender == 1 ? "男孩" : "女孩");
			kindergartenText.setText(baoData.schoolname);
			gradeText.setText(baoData.classname);

			String url = baoData.avartar;
			if (TextUtils.isEmpty(url)) {
				avatarImage.setVisibility(View.GONE);
				avatarPlaceholder.setVisibility(View.VISIBLE);
			} else {
				avatarImage.setVisibility(View.VISIBLE);
				avatarPlaceholder.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(url, avatarImage,
						ImageOptions.avatarOptions);
			}
		}
	}

	private BaobaoData getBabyData() {
		BaobaoData baobaoData = null;
		RspLogin rspLogin = UserSession.session;
		// Returns null when there is no session or the index is past the end of the array.
		if (rspLogin != null && babyIndex < rspLogin.baobaodata.length) {
			if (rspLogin.baobaodata[babyIndex] != null) {
				baobaoData = rspLogin.baobaodata[babyIndex];
			}
		}

		return baobaoData;
	}

	/**
	 * Shows the baby at event.count, with the edit icon of its qx. Negative counts are ignored.
	 */
	public void onEventMainThread(CountEvent event) {
		if (event != null && event.count >= 0) {
			// Unlike loadData, this switch does not check for missing fields or open the
			// completion screen.
			babyIndex = event.count;
			BaobaoData baoData = getBabyData();
			showBabyInfo(baoData);
			rightImageView.setVisibility(baoData != null && baoData.qx == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, EventBus would keep a reference to the destroyed activity and keep
		// delivering events to it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected void onBackClick() {
		finish();
	}
}
