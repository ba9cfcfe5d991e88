/*
 * Invitation screen: on creation it fetches an invitation code for the current baby from
 * UserSession. The requestCodeReady flag decides whether taps share that code or retry the fetch.
 * Sharing goes to the system SMS composer, to WeChat through its SDK, or to QQ through the Tencent
 * SDK. Each message is built from the shown code, the baby's realname and the download-path string
 * resource. A contact-pick result is turned into a phone number and sent with the code through
 * UserSession.sendSms.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ReqGetrequestcode;
import com.bellarix.UI.server.bean.user.ReqSendsms;
import com.bellarix.UI.server.bean.user.RspGetrequestcode;
import com.bellarix.UI.server.bean.user.RspSendsms;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xlt.bbg.library.R;

import org.json.JSONObject;

public class RequestActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView requestCodeView = null;// 激活码
	private TextView requestCodeAgainView = null;// 重新发送激活码
	private View smsButton = null;// 通过短信邀请
	private View wechatButton = null;// 通过微信邀请
	private View qqButton = null;// 通过腾讯邀请
	private IWXAPI wxApi;
	private Tencent tencent;
	/**
	 * Gates onClick: false while the code is loading or after a failed fetch, true once a code is
	 * shown.
	 */
	private boolean requestCodeReady = false;

	/**
	 * Result code for the contact picker, handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_CONTACT = 1001;

	public static void start(Context context) {

		Intent intent = new Intent(context, RequestActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_send_request);
		super.onCreate(savedInstanceState);
		requestCodeView = (TextView) findViewById(R.id.tvrequestcode);
		requestCodeView.setOnClickListener(this);
		requestCodeAgainView = (TextView) findViewById(R.id.tvrequestcode_again);
		requestCodeAgainView.setOnClickListener(this);
		smsButton = findViewById(R.id.btSendbysms);
		smsButton.setOnClickListener(this);
		wechatButton = findViewById(R.id.btSendbywechat);
		wechatButton.setOnClickListener(this);
		qqButton = findViewById(R.id.btSendbyqq);
		qqButton.setOnClickListener(this);

		// The WeChat API is registered with UserSession.wechatAppId before any share; the QQ
		// instance is built from UserSession.qqAppId and the application context.
		wxApi = WXAPIFactory.createWXAPI(this, UserSession.wechatAppId, true);
		wxApi.registerApp(UserSession.wechatAppId);
		tencent = Tencent.createInstance(UserSession.qqAppId,
				getApplicationContext());

		// The invitation code is fetched as soon as the screen is created.
		requestCode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(FeedsListEvent event) {
	}

	@Override
	protected void onRightClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The share buttons work only once a code is shown. Before that, only taps on the two code
		// views retry the fetch; after it, those taps do nothing.
		if (requestCodeReady) {
			if (v.getId() == R.id.btSendbysms) {
				shareBySms();
			} else if (v.getId() == R.id.btSendbywechat) {
				shareByWechat();
			} else if (v.getId() == R.id.btSendbyqq) {
				shareByQq();
			}
		} else {
			if (v.getId() == R.id.tvrequestcode
					|| v.getId() == R.id.tvrequestcode_again) {
				requestCode();
			}
		}

	}

	@Override
	protected int getTitleResId() {
		return R.string.send_request;
	}

	// 这里要注意发送微信请求跟授权登录请求是不一样的，我们这里用的是发送请求，即从我们设备分享信息到微信
	private void shareByWechat() {
		WXTextObject textObject = new WXTextObject();
		String userName = "";
		// An empty name is used when there is no current baby or when its realname is empty.
		BaobaoData baby = UserSession.getCurrentBaby();
		if (baby != null && !TextUtils.isEmpty(baby.realname)) {
			userName = baby.realname;
		}
		// The text object is filled, but the message below carries the webpage object as its
		// media.
		textObject.text = getString(R.string.send_request_sms_context,
				userName,
				requestCodeView.getText(),
				getString(R.string.send_request_download_url));
		WXWebpageObject webpage = new WXWebpageObject();
		// The share link is a fixed site prefix plus the download-path string resource.
		webpage.webpageUrl = "http://www.appsite.example/"+ getString(R.string.send_request_download_url);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		// The title carries the invitation code and the description carries the baby's name; the
		// thumbnail comes from the wxfx drawable.
		msg.title = getString(R.string.send_request_qq_title, requestCodeView.getText());
		msg.description = getString(R.string.send_request_qq_context, userName);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.wxfx);
		msg.setThumbImage(thumb);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		// transaction字段用于唯一标识一个请求
		req.message = msg;
		// WXSceneSession sends the message to a chat rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);

	}

	private void shareByQq() {
		BaobaoData baby = UserSession.getCurrentBaby();
		String userName = "";
		if (baby != null && !TextUtils.isEmpty(baby.realname)) {
			userName = baby.realname;
		}
		Bundle bundle = new Bundle();
		// A default-type share with a title, summary, target link, image link and app name; the
		// extra flag hides the QZone item in the QQ share dialog.
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);// 网页分享
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE,
				getString(R.string.send_request_qq_title, requestCodeView.getText()));// 标题

		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,
				getString(R.string.send_request_qq_context, userName));// 摘要
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
				"http://www.appsite.example/" + getString(R.string.send_request_download_url));
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
				"http://www.appsite.example/"
						+ getString(R.string.send_request_logo_url));// 网络图片地址
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,
				getString(R.string.app_name));
		bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
		tencent.shareToQQ(RequestActivity.this, bundle, new ShareListener());
	}

	private class ShareListener implements IUiListener {

		public void handleJson(JSONObject jsonObject) {
			onJsonResult(jsonObject);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
		}

		protected void onJsonResult(JSONObject jsonObject) {

		}

		@Override
		public void onError(UiError e) {

		}

	}

	private void emptyAction() {
	}

	private void requestCode() {
		// Asks for the code belonging to UserSession.getCurrentBabyUid().
		showProgress(R.string.request_getingcode);
		UserSession.getInvitationCode(
				new ReqGetrequestcode(UserSession.getCurrentBabyUid()),
				new ResponseCallback() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						handleRequestCode((RspGetrequestcode) response, error);
					}

					public void handleRequestCode(RspGetrequestcode response,
							ServerError2 error) {
						// Progress is dismissed first, on both branches.
						RequestActivity.this.dismissProgress();
						if (error == null) {
							// On success, it shows the code, hides the retry link and opens the
							// share buttons. On failure, it toasts the server's message, puts the
							// failure text in the code view, shows the retry link and keeps
							// sharing closed.
							requestCodeView.setText(response.requestcode);
							requestCodeAgainView.setVisibility(View.INVISIBLE);
							requestCodeReady = true;
						} else {
							Toast.makeText(getApplicationContext(),
									error.getMessage(), Toast.LENGTH_LONG)
									.show();
							requestCodeView.setText(R.string.request_getingcode_fail);
							requestCodeAgainView.setVisibility(View.VISIBLE);
							requestCodeReady = false;
						}
					}
				});
	}

	private void pickContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_PICK_CONTACT:
			// Handles a contact pick: the row id is the last segment of the returned URI, and it
			// is looked up in the legacy Contacts People and Phones tables.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String linkmanID = uri.getLastPathSegment();
				String[] proj = new String[] { People._ID, People.NAME,
						People.NUMBER };
				// 获取查询结果
				Cursor cursor = getContentResolver().query(People.CONTENT_URI,
						proj, People._ID + " = ?", new String[] { linkmanID },
						People.NAME);
				String linkmanName = "";
				if (cursor.moveToFirst()) {
					linkmanName = cursor.getString(cursor
							.getColumnIndex(People.NAME));
				}

				String[] phoneProj = new String[] { Phones.PERSON_ID,
						Phones.NUMBER };
				// 获取查询结果
				Cursor phoneCursor = getContentResolver().query(
						Phones.CONTENT_URI, phoneProj, Phones.PERSON_ID + " = ?",
						new String[] { linkmanID }, People.NAME);
				String phoneNumber = "";
				// The first phone row's number is used; if there is none, an empty string is sent.
				if (phoneCursor.moveToFirst()) {
					phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phones.NUMBER));
				}
				// Spaces are removed, so "138 0000 0000" becomes "13800000000"; the number is then
				// sent with the code currently shown.
				phoneNumber = phoneNumber.replace(" ", "");
				sendSms(phoneNumber, requestCodeView.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void shareBySms() {
		String userName = "";
		BaobaoData baby = UserSession.getCurrentBaby();
		if (baby != null && !TextUtils.isEmpty(baby.realname)) {
			userName = baby.realname;
		}
		// Opens the system SMS composer with sms_body prefilled and no recipient. The link in this
		// message has no scheme, unlike the WeChat and QQ links.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra(
				"sms_body",
				getString(R.string.send_request_sms_context, userName,
						requestCodeView.getText(), 
						"www.appsite.example/"+ getString(R.string.send_request_download_url)));

		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	private void sendSms(String phoneNumber, String requestCode) {
		showProgress(R.string.send_request_sms);
		// The server sends the SMS itself. On error, the message is toasted and the progress stays
		// up for 2000 ms before it is dismissed.
		UserSession.sendSms(new ReqSendsms(phoneNumber, requestCode),
				new ResponseCallback() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						handleSms((RspSendsms) response, error);
					}

					public void handleSms(RspSendsms response, ServerError2 error) {
						if (error == null) {
							dismissProgress();
						} else {
							Toast.makeText(getApplicationContext(),
									error.getMessage(), Toast.LENGTH_LONG)
									.show();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							dismissProgress();
						}
					}
				});
	}

}
