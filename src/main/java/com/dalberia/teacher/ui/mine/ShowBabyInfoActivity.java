/*
 * Shows the details of one baby, chosen by the "index" extra as an index into session.baobaodata,
 * and opens that baby's feed when its row is tapped. loadBaby picks the entry, and bindBaby fills
 * the name, age, birthday, gender, school, class and photo views.
 */
package com.dalberia.teacher.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.dalberia.teacher.ui.feeds.BabyFeedsActivity;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowBabyInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Null until loadBaby binds an entry; onClick checks it.
	 */
	private BaobaoData baby;

	private RoundImageView photoView;
	private ImageView defaultPhoto;
	private TextView nameView, nameRowView;
	private TextView ageView, birthdayView;
	private TextView genderView;
	private TextView kindergartenView;
	private TextView gradeView;

	public static void start(Context context, int index) {
		Intent intent = new Intent(context, ShowBabyInfoActivity.class);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_t_show_baby_info);
		super.onCreate(savedInstanceState);

		initViews();
		loadBaby();
	}

	private void initViews() {
		photoView = (RoundImageView) findViewById(R.id.iv_baby_photo);
		defaultPhoto = (ImageView) findViewById(R.id.iv_photo2);

		nameView = (TextView) findViewById(R.id.tv_baby_name);
		nameRowView = (TextView) findViewById(R.id.tv_baby_name2);
		ageView = (TextView) findViewById(R.id.tv_baby_age);
		birthdayView = (TextView) findViewById(R.id.tv_baby_age2);

		genderView = (TextView) findViewById(R.id.tv_baby_sex);
		kindergartenView = (TextView) findViewById(R.id.tv_baby_kindergarten);
		gradeView = (TextView) findViewById(R.id.tv_baby_grade);

		findViewById(R.id.layout_baby).setOnClickListener(this);
	}

	private void loadBaby() {
		// The back row gets its own listener here instead of going through onClick.
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// A missing or negative index binds nothing, leaving the layout's own texts in place.
		if (intent != null && intent.getIntExtra("index", -1) > -1) {
			int index = intent.getIntExtra("index", -1);
			RspLogin session = UserSession.session;
			// Only the upper bound and a null slot are checked here. The session and its
			// baobaodata array are read without a null check.
			if (index < session.baobaodata.length
					&& session.baobaodata[index] != null) {
				baby = session.baobaodata[index];
				bindBaby(baby);
			}
		}

	}

	private void bindBaby(BaobaoData baby) {

		if (baby != null) {
			nameView.setText(baby.realname);
			nameRowView.setText(baby.realname);
			ageView.setText(baby.age);
			// The numbers are joined with the Chinese year, month and day units; for example 2015,
			// 3, 8 gives 2015年3月8日. %d needs the three fields to be integer types.
			birthdayView.setText(String.format("%d年%d月%d日", baby.birthyear,
					baby.birthmonth, baby.birthday));
			// A value of 1 shows the boy label; any other value shows the girl label.
			genderView.setText(baby.gender == 1 ? "男孩" : "女孩");
			kindergartenView.setText(baby.schoolname);
			gradeView.setText(baby.classname);

			String avatar = baby.avartar;
			// An empty avatar URL shows the default picture instead of loading an image.
			if (TextUtils.isEmpty(avatar)) {
				photoView.setVisibility(View.GONE);
				defaultPhoto.setVisibility(View.VISIBLE);

			} else {
				photoView.setVisibility(View.VISIBLE);
				defaultPhoto.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(avatar, photoView,
						ImageOptions.avatarOptions);
			}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_baby:
			// Opens the feed for the uid of the baby bound by loadBaby; with none bound, nothing opens.
			if (baby != null) {
				BabyFeedsActivity.start(this, baby.uid);
			}
			break;
		}

	}
}
