/*
 * Edits one baby from the session's baby array, chosen by the "index" extra or
 * UserSession.babyIndex, and finishes at once when that entry does not exist. Views are filled
 * from the cached BaobaoData, and edits are kept in fields (gender, birth date, avatarChanged)
 * until submit. Submit checks name, birthday and gender, then either uploads a newly cropped
 * avatar first and chains into updateBabyInfo, or posts the profile directly. Only a response with
 * res 1 writes the new values back into the cached baby and recomputes ages.
 */
package com.bellarix.UI.ui.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.event.CountEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.ReqBabyInfo;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.FileUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改宝宝信息. Edits the name, birthday, gender and avatar of the baby at an index in the session's
 * baby list (mod_userinfo, cmdcode 36). MODE_EDIT is opened from the edit icon, MODE_COMPLETE when
 * the profile is incomplete; they differ only in the title. On success the cached baby is updated
 * and a CountEvent with the baby index tells ShowBabyInfoActivity to show it again.
 */
public class ModifyBabyInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final int MODE_EDIT = 1;
	public static final int MODE_COMPLETE = 2;

	/**
	 * Request code for CaptureAndPickActivity; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_CODE_CROP = 302;

	private RoundImageView avatarImage;
	private ImageView defaultAvatar;
	private EditText nameInput;
	private TextView birthdayText;
	private ImageView boyIcon;
	private ImageView girlIcon;
	private TextView boyLabel;
	private TextView girlLabel;

	/**
	 * Index into session.baobaodata; it is also sent in the CountEvent after a save.
	 */
	private int babyIndex = 0;
	/**
	 * The array element itself, not a copy, so fields written after a save change what the session
	 * holds.
	 */
	private BaobaoData baby;

	/**
	 * 0 means no gender has been chosen; submit refuses it.
	 */
	private int gender = 0;
	/**
	 * The birth month here runs from 1 to 12, unlike DatePicker's 0-based month; a year of 0 or
	 * less means no birthday is set.
	 */
	private int birthYear = 0;
	private int birthMonth = 0;
	private int birthDay = 0;
	/**
	 * Set when a crop result arrives and cleared after a successful upload, so a retry after a
	 * failed profile post does not upload again.
	 */
	private boolean avatarChanged = false;

	public static void startModifyBabyInfo(Context context, int mode, int index) {
		Intent intent = new Intent(context, ModifyBabyInfoActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_modify_baby_info);
		super.onCreate(savedInstanceState);

		// Without an index extra, the session's current baby is used.
		babyIndex = getIntent().getIntExtra("index", UserSession.babyIndex);
		RspLogin session = UserSession.session;
		// Nulls and bounds are checked before indexing, so a bad index closes the screen instead
		// of throwing.
		if (session == null || session.baobaodata == null || babyIndex < 0
				|| babyIndex >= session.baobaodata.length || session.baobaodata[babyIndex] == null) {
			finish();
			// Returning here stops onCreate, so the views are never set up for a missing baby.
			return;
		}
		baby = session.baobaodata[babyIndex];

		initViews();
		showBaby();
	}

	private void initViews() {
		avatarImage = (RoundImageView) findViewById(R.id.iv_photo);
		avatarImage.setOnClickListener(this);
		defaultAvatar = (ImageView) findViewById(R.id.iv_photo2);
		defaultAvatar.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.et_nickname);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		birthdayText.setOnClickListener(this);

		findViewById(R.id.layout_sex_boy).setOnClickListener(this);
		findViewById(R.id.layout_sex_girl).setOnClickListener(this);
		boyIcon = (ImageView) findViewById(R.id.iv_sex_boy);
		girlIcon = (ImageView) findViewById(R.id.iv_sex_girl);
		boyLabel = (TextView) findViewById(R.id.tv_sex_boy);
		girlLabel = (TextView) findViewById(R.id.tv_sex_girl);

		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	private void showBaby() {
		nameInput.setText(baby.realname);
		// The edit fields are seeded from the cached baby, so submit sends the unchanged values
		// when nothing is edited.
		birthYear = baby.birthyear;
		birthMonth = baby.birthmonth;
		birthDay = baby.birthday;
		showBirthday();
		setGender(baby.gender);
		((TextView) findViewById(R.id.tv_kindergarten)).setText(baby.schoolname);
		((TextView) findViewById(R.id.tv_grade)).setText(baby.classname);
		((TextView) findViewById(R.id.tv_baby_relation)).setText(baby.gxname);

		// Without an avatar address the default image is shown; both image views open the picker.
		if (TextUtils.isEmpty(baby.avartar)) {
			avatarImage.setVisibility(View.GONE);
			defaultAvatar.setVisibility(View.VISIBLE);
		} else {
			avatarImage.setVisibility(View.VISIBLE);
			defaultAvatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(baby.avartar, avatarImage, ImageOptions.avatarOptions);
		}
	}

	private void showBirthday() {
		if (birthYear > 0) {
			// The month is stored 1-based and printed without padding, e.g. month 6 and day 1 show
			// as 6月1日.
			birthdayText.setText(String.format("%d年%d月%d日", birthYear, birthMonth, birthDay));
		} else {
			birthdayText.setText("");
		}
	}

	/**
	 * 1 selects boy, 2 girl; 0 (not set) selects neither.
	 */
	private void setGender(int value) {
		gender = value;
		// Any value other than 1 or 2 grays out both choices.
		boyIcon.setBackgroundResource(value == 1 ? R.drawable.circle_orange_yes : R.drawable.circle_gray_yes);
		girlIcon.setBackgroundResource(value == 2 ? R.drawable.circle_orange_yes : R.drawable.circle_gray_yes);
		boyLabel.setTextColor(getResources().getColor(value == 1 ? R.color.black : R.color.gray1));
		girlLabel.setTextColor(getResources().getColor(value == 2 ? R.color.black : R.color.gray1));
	}

	@Override
	public void onClick(View v) {
		hideSoftInput(v);
		int vId = v.getId();
		if (vId == R.id.iv_photo || vId == R.id.iv_photo2) {
			// The crop comes back through onActivityResult under REQUEST_CODE_CROP.
			startActivityForResult(new Intent(this, CaptureAndPickActivity.class), REQUEST_CODE_CROP);
		} else if (vId == R.id.tv_birthday) {
			pickBirthday();
		} else if (vId == R.id.layout_sex_boy) {
			setGender(1);
		} else if (vId == R.id.layout_sex_girl) {
			setGender(2);
		} else if (vId == R.id.bt_ok) {
			submit();
		}
	}

	private void pickBirthday() {
		Calendar calendar = Calendar.getInstance();
		int year = birthYear > 0 ? birthYear : calendar.get(Calendar.YEAR);
		// DatePicker months are 0-based, so the stored month is shifted down by one here and back
		// up in onDateSet; with no birthday set, the picker starts at today.
		int month = birthYear > 0 ? birthMonth - 1 : calendar.get(Calendar.MONTH);
		int day = birthYear > 0 ? birthDay : calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				birthYear = year;
				birthMonth = monthOfYear + 1;
				birthDay = dayOfMonth;
				showBirthday();
			}
		}, year, month, day).show();
	}

	private void submit() {
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.makeText(this, R.string.fill_baobao_info_please_input_name).show();
			return;
		}
		if (birthYear <= 0) {
			ToastUtil.makeText(this, R.string.fill_baobao_info_please_input_birthday).show();
			return;
		}
		if (gender == 0) {
			ToastUtil.makeText(this, "请选择宝宝性别").show();
			return;
		}

		// The progress opened here is closed by whichever callback ends the chain: an upload error
		// or the profile response.
		showProgress(R.string.alter_posting_hint);
		if (avatarChanged) {
			uploadAvatarThenUpdate();
		} else {
			updateBabyInfo();
		}
	}

	/**
	 * The crop is saved by CaptureAndPickActivity to FileUtil.getAvatarFile(); it is uploaded under
	 * "avartar" with the baby's uid, then the profile is posted.
	 */
	private void uploadAvatarThenUpdate() {
		if (!TextUtils.isEmpty(baby.avartar)) {
			ImageOptions.getInstance().removeCachedAvatar(baby.avartar);
		}
		Map<String, String> formData = new HashMap<String, String>();
		// The baby's uid is sent as a form string, not the member's.
		formData.put("uid", "" + baby.uid);
		List<File> files = new ArrayList<File>();
		files.add(FileUtil.getAvatarFile());
		MineApi.uploadPersonal(RequestHelper.getServerUrl() + "?mod=member&ac=uploadavartar&cmdcode=4", "avartar",
				files, formData, new ResponseCallback<RspUploadPersonal>() {
					@Override
					public void onResponse(RspUploadPersonal rsp, ServerError2 error) {
						if (error != null) {
							dismissProgress();
							ToastUtil.makeText(ModifyBabyInfoActivity.this, error.getMessage()).show();
						} else {
							avatarChanged = false;
							// the new avatar's address, as the server gives it
							baby.avartar = rsp.avartar;
							// The profile is posted only after a successful upload; on an upload
							// error the chain stops and nothing is saved.
							updateBabyInfo();
						}
					}
				});
	}

	private void updateBabyInfo() {
		// The name is read from the input again at post time rather than passed in from submit.
		final String name = nameInput.getText().toString().trim();
		ReqBabyInfo req = new ReqBabyInfo();
		req.baobaouid = baby.uid;
		req.realname = name;
		req.gender = gender;
		req.birthyear = birthYear;
		req.birthmonth = birthMonth;
		req.birthday = birthDay;
		MineApi.modifyBabyInfo(req, new ResponseCallback<RspPersonalInfo>() {
			@Override
			public void onResponse(RspPersonalInfo rsp, ServerError2 error) {
				dismissProgress();
				if (error != null) {
					ToastUtil.makeText(ModifyBabyInfoActivity.this, error.getMessage()).show();
				} else if (rsp != null && rsp.res == 1) {
					baby.realname = name;
					baby.gender = gender;
					baby.birthyear = birthYear;
					baby.birthmonth = birthMonth;
					baby.birthday = birthDay;
					// Ages are recomputed from the session because the birth date may have
					// changed.
					UserSession.fillBabyAges(UserSession.session);
					// ShowBabyInfoActivity shows the baby at this index again
					EventBus.getDefault().post(new CountEvent(babyIndex));
					finish();
				} else if (rsp != null) {
					ToastUtil.makeText(ModifyBabyInfoActivity.this, rsp.msg).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves avatarChanged and the preview as they were.
		if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK && data != null) {
			avatarChanged = true;
			avatarImage.setVisibility(View.VISIBLE);
			defaultAvatar.setVisibility(View.GONE);
			try {
				// The bitmap from the intent is only a preview; the upload reads the file instead.
				avatarImage.setImageBitmap(data.getParcelableExtra("cropimage"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getTitleResId() {
		// A missing mode counts as MODE_EDIT; only MODE_COMPLETE changes the title.
		return getIntent().getIntExtra("mode", MODE_EDIT) == MODE_COMPLETE ? R.string.fill_baobao_info
				: R.string.mine_modify_baby_name;
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}
}
