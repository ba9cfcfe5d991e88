/*
 * Shows the feed of a single baby. The "bb_id" extra selects the baby from the session for the
 * title, and a FeedsListFragment of type DTYPE_BB is built for that id, with the class and school
 * taken from the session.
 */
package com.dalberia.teacher.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.feeds.FeedsListFragment;

/**
 * 宝贝页面.
 * 
 */
public class BabyFeedsActivity extends BaseFragmentActivity {
	private int babyId;

	public static void start(Context context, int babyId) {
		Intent intent = new Intent(context, BabyFeedsActivity.class);
		intent.putExtra("bb_id", babyId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feeds_baby);

		super.onCreate(savedInstanceState);

		// A missing extra gives 0, which is passed to getBabyByUid as it is.
		babyId = getIntent().getIntExtra("bb_id", 0);
		BaobaoData baby = UserSession.getBabyByUid(babyId);

		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(baby.realname);

		RspLogin session = UserSession.session;
		// Only the first class entry and the first school entry are used, so both arrays must hold
		// at least one element.
		int classId = session.classdata[0].classid;
		int schoolUid = session.schooldata[0].uid;

		FeedsListFragment fragment = FeedsListFragment.newInstance(
				Feeds.DTYPE_BB, babyId, classId, schoolUid);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}
}
