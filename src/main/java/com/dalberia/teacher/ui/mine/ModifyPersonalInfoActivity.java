/*
 * Lets the teacher edit nickname, gender and avatar. The form is filled from
 * UserSession.session.member. Tapping either avatar view opens CaptureAndPickActivity, whose crop
 * result is shown and sets avatarChanged. On confirm a progress dialog opens, and the avatar is
 * uploaded first when it changed; only then is the profile posted through MineApi. On success the
 * in-memory member is updated, a RefreshEvent is posted and the activity finishes, while errors
 * dismiss the dialog and show a toast.
 */
package com.dalberia.teacher.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.bellarix.UI.event.RefreshEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.bean.user.UserInfo;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.FileUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyPersonalInfoActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Request code for CaptureAndPickActivity. onActivityResult acts on it only with RESULT_OK and
	 * non-null data.
	 */
	private static final int REQUEST_CODE_CROP = 301;
	private RoundImageView avatarImage;
	private ImageView defaultAvatar;
	private EditText nicknameInput;

	private LinearLayout boyLayout;
	private LinearLayout girlLayout;
	private ImageView boyIcon;
	private ImageView girlIcon;
	private TextView boyLabel;
	private TextView girlLabel;
	private Button confirmButton;

	private ProgressDialog progressDialog;
	/**
	 * Built once when the instance is created, from the server URL at that moment plus fixed query
	 * parameters.
	 */
	private final String avatarUploadUrl = RequestHelper.getServerUrl() + "?mod=member&ac=uploadavartar&cmdcode=4";
	/**
	 * Set only by a crop result. It decides whether submit uploads before posting the profile.
	 */
	private boolean avatarChanged = false;
	/**
	 * Static, so it outlives the activity instance. onActivityResult recycles the previous bitmap
	 * before keeping a new one.
	 */
	private static Bitmap pickedBitmap = null;

	/**
	 * "1" means boy and "2" means girl, as setGender writes them; the value is sent as it is in
	 * the profile request.
	 */
	private String gender = "1";

	public static void start(Context context) {
		Intent intent = new Intent(context, ModifyPersonalInfoActivity.class);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_modify_personal_info);
		initViews();
		loadPersonalInfo();
	}

	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.actionbar_back);
		back.setImageResource(R.drawable.actionbar_back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.mine_modify_personal_name);

		avatarImage = (RoundImageView) findViewById(R.id.iv_photo);
		avatarImage.setOnClickListener(this);
		defaultAvatar = (ImageView) findViewById(R.id.iv_photo2);
		defaultAvatar.setOnClickListener(this);
		nicknameInput = (EditText) findViewById(R.id.et_nickname);

		boyLayout = (LinearLayout) findViewById(R.id.layout_sex_boy);
		boyLayout.setOnClickListener(this);
		girlLayout = (LinearLayout) findViewById(R.id.layout_sex_girl);
		girlLayout.setOnClickListener(this);

		boyIcon = (ImageView) findViewById(R.id.iv_sex_boy);
		girlIcon = (ImageView) findViewById(R.id.iv_sex_girl);
		boyLabel = (TextView) findViewById(R.id.tv_sex_boy);
		girlLabel = (TextView) findViewById(R.id.tv_sex_girl);

		confirmButton = (Button) findViewById(R.id.bt_ok);
		confirmButton.setOnClickListener(this);

		findViewById(R.id.layout_relation).setVisibility(View.GONE);
		findViewById(R.id.layout_line).setVisibility(View.GONE);
	}

	/**
	 * Without a session, or with a uid of 0 or less, the form keeps its layout defaults and gender
	 * stays "1". Any stored gender other than "1" selects girl. An empty avatar URL shows the
	 * default image view instead of loading an image.
	 */
	private void loadPersonalInfo() {
		RspLogin session = UserSession.session;
		if (session == null || session.member.uid <= 0) {

		} else {
			UserInfo info = session.member;
			nicknameInput.setText(info.nickname);
			setGender(info.gender.equals("1"));
			String avatar = session.member.avartar;
			if (TextUtils.isEmpty(avatar)) {
				avatarImage.setVisibility(View.GONE);
				defaultAvatar.setVisibility(View.VISIBLE);

			} else {
				avatarImage.setVisibility(View.VISIBLE);
				defaultAvatar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(avatar, avatarImage,
						ImageOptions.avatarOptions);
			}
		}
	}

	/**
	 * Keeps the two highlights and the gender field in step. The chosen option gets the orange
	 * circle and the black label, and the other gets the gray circle and the gray1 label.
	 */
	private void setGender(boolean isBoy) {
		if (isBoy) {
			boyIcon.setBackgroundResource(R.drawable.circle_orange_yes);
			girlIcon.setBackgroundResource(R.drawable.circle_gray_yes);
			boyLabel.setTextColor(getResources().getColor(R.color.black));
			girlLabel.setTextColor(getResources().getColor(R.color.gray1));
			gender = "1";
		} else {
			boyIcon.setBackgroundResource(R.drawable.circle_gray_yes);
			girlIcon.setBackgroundResource(R.drawable.circle_orange_yes);
			boyLabel.setTextColor(getResources().getColor(R.color.gray1));
			girlLabel.setTextColor(getResources().getColor(R.color.black));
			gender = "2";
		}
	}

	/**
	 * Created lazily. dismissProgress drops the instance, so the next show after a hide builds a new
	 * dialog.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);

		}
		return progressDialog;

	}

	/**
	 * Reuses the dialog if one exists; after dismissProgress, a new one is created.
	 */
	public void showProgress(int resId) {
		getProgressDialog().setCancelable(true);
		getProgressDialog().setMessage(getText(resId));
		getProgressDialog().show();
	}

	/**
	 * Resets the progress only when the dialog was showing, but drops the reference in either
	 * case.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.setProgress(0);
			}
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including clicks that leave the
		// screen.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		case R.id.iv_photo:
		case R.id.iv_photo2:

			startActivityForResult(new Intent(this,
					CaptureAndPickActivity.class), REQUEST_CODE_CROP);
			break;

		case R.id.layout_sex_boy:
			setGender(true);
			break;

		case R.id.layout_sex_girl:
			setGender(false);
			break;

		case R.id.bt_ok:
			submit();
			break;

		}
	}

	/**
	 * The dialog shown here is dismissed by the response handlers of the upload or of the profile
	 * request.
	 */
	private void submit() {
		showProgress(R.string.alter_posting_hint);
		uploadAvatarThenUpdate();
	}

	private void updatePersonalInfo() {

		// The trimmed nickname fills both the realname and the nickname field, as the success path
		// below stores it. The other values are fixed.
		MineApi.modifyPersonalInfo(new ReqPersonalInfo(null, nicknameInput.getText()
				.toString().trim(), gender, 0L, 100, "老师", nicknameInput
				.getText().toString().trim()), new ResponseCallback() {
			@Override
			public void onResponse(Object object, ServerError2 error) {
				handlePersonalInfoResponse((RspPersonalInfo) object, error);
			}

			public void handlePersonalInfoResponse(RspPersonalInfo rsp,
					ServerError2 error) {
				// errMsg stays null on success, and also when both error and rsp are null; in
				// those cases the dialog is dismissed without a toast. A response whose res is not
				// 1 shows its msg.
				String errMsg = null;
				if (error != null) {
					errMsg = error.getMessage();

				} else if (rsp != null) {
					if (rsp.res == 1) {

						RspLogin session = UserSession.session;
						if (session == null || session.member.uid <= 0) {

						} else {
							UserInfo info = session.member;
							String realName = nicknameInput.getText()
									.toString();
							// realname changes only for a non-empty input, while nickname always
							// gets the trimmed text, even when it is empty.
							if (!TextUtils.isEmpty(realName)) {
								info.realname = realName.trim();
							}
							info.nickname = nicknameInput.getText().toString()
									.trim();
							info.gender = gender;

						}
						EventBus.getDefault().post(new RefreshEvent());// 通知主页面刷新
						finish();

					} else {
						errMsg = rsp.msg;
					}
				}
				// Runs on every path; on success it runs after finish has been called.
				dismissProgress();
				if (errMsg != null) {
					ToastUtil.makeText(ModifyPersonalInfoActivity.this, errMsg)
							.show();
				}
			}
		});
	}

	/**
	 * When the avatar is unchanged, only the profile is posted. Otherwise the old avatar URL is
	 * evicted from the image cache, and FileUtil.getAvatarFile(), where CaptureAndPickActivity
	 * saved the crop, is uploaded under the field "avartar" together with the uid.
	 */
	private void uploadAvatarThenUpdate() {
		if (!avatarChanged) {
			updatePersonalInfo();
		} else {
			final RspLogin session = UserSession.session;
			String avatar = "";
			if (session != null && session.member.uid > 0) {
				avatar = session.member.avartar;
			}
			if (!TextUtils.isEmpty(avatar)) {
				ImageOptions.getInstance().removeCachedAvatar(avatar);
			}
			avatarChanged = true;
			Map<String, String> formData = new HashMap<String, String>();
			// The uid goes as a form field. pickedBitmap serves only the preview; the upload sends
			// the file.
			formData.put("uid", "" + UserSession.getUid());
			List<File> files = new ArrayList<File>();
			files.add(FileUtil.getAvatarFile());
			MineApi.uploadPersonal(avatarUploadUrl, "avartar", files, formData,
					new ResponseCallback() {
						@Override
						public void onResponse(Object object, ServerError2 error) {
							handleUploadResponse((RspUploadPersonal) object,
									error);
						}

						public void handleUploadResponse(
								RspUploadPersonal rsp, ServerError2 error) {
							if (error != null) {
								dismissProgress();
								ToastUtil.makeText(
										ModifyPersonalInfoActivity.this,
										error.getMessage()).show();
							} else if (rsp != null) {

								// After a successful upload, a stored avatar URL containing
								// "lasttime=0" has it changed to "lasttime=1". For example,
								// "a.jpg?lasttime=0" becomes "a.jpg?lasttime=1", so the member now
								// holds a different string from the URL evicted above.
								// String.replace changes every occurrence.
								if (session != null
										&& session.member.uid > 0
										&& session.member.avartar
												.indexOf("lasttime=0") != -1) {
									session.member.avartar = session.member.avartar
											.replace("lasttime=0", "lasttime=1");
								}
								// The profile is posted only after the upload succeeds. An upload
								// error ends the flow after its toast.
								updatePersonalInfo();
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CROP:
				// Returning here leaves avatarChanged as it was, so a cancelled-data result does
				// not turn on the upload.
				if (data == null)
					return;

				avatarChanged = true;
				avatarImage.setVisibility(View.VISIBLE);
				defaultAvatar.setVisibility(View.GONE);
				if (pickedBitmap != null) {
					pickedBitmap.recycle();
					pickedBitmap = null;
				}

				try {
					// The cropped bitmap arrives as the "cropimage" parcelable extra and is used
					// only for display.
					pickedBitmap = data.getParcelableExtra("cropimage");
					avatarImage.setImageBitmap(pickedBitmap);
				} catch (Exception e) {
					// On failure the bitmap is recycled, but avatarChanged stays true, so submit
					// still uploads the avatar file.
					e.printStackTrace();

					if (null != pickedBitmap) {
						pickedBitmap.recycle();
						pickedBitmap = null;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
