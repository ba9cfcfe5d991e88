/*
 * Shows the account name, the storage the app uses and a Wi-Fi preference, with entries to clear
 * the cache, change the password, open the about page and log out. On creation the storage label
 * is the APK file size plus the image cache size, and the Wi-Fi flag is read from SettingManager.
 * ClearCacheActivity does the clearing, and its RESULT_OK resets the cache figure here. Log out
 * asks for confirmation, calls the logout API and then ends the session whatever the server
 * replies.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.user.ChangePasswordActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.FileSizeUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.SettingManager;
import com.xlt.bbg.library.R;

import java.io.File;

/**
 * 设置
 */
public class SetActivity extends BaseFragmentActivity implements View.OnClickListener{
	//Request code
	private static final int REQUEST_CODE_CLEAR = 1;
	
	private LinearLayout clearMemoryLayout;
	private LinearLayout modifyPhoneLayout;
	private LinearLayout modifyPasswordLayout;
	private LinearLayout aboutLayout;
	
	private ImageView wifiSwitchImage;
	
	private TextView memoryText;
	/**
	 * Size of the installed package file. It is kept apart from cacheSize so that after a clear
	 * the label can show this part alone.
	 */
	private long packSize = 0;
	private long cacheSize = 0;
	/**
	 * wifi开关状态
	 */
	private boolean wifiOn = false;
	
	public static void start(Context starter) {
		Intent i = new Intent(starter, SetActivity.class);
		starter.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_set);
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		clearMemoryLayout = (LinearLayout)findViewById(R.id.layout_clear_memory);
		memoryText = (TextView)findViewById(R.id.tv_occupy_memory);
		modifyPhoneLayout = (LinearLayout)findViewById(R.id.layout_modify_phone);
		modifyPasswordLayout = (LinearLayout)findViewById(R.id.layout_modify_password);
		aboutLayout = (LinearLayout)findViewById(R.id.layout_about);
		wifiSwitchImage = (ImageView)findViewById(R.id.iv_openOrClose);
		//设置用户名
		TextView phoneText = (TextView)findViewById(R.id.tv_phone);
		String userName = UserSession.getUsername();
		phoneText.setText(userName);
		
		clearMemoryLayout.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		findViewById(R.id.layout_wifi).setOnClickListener(this);
		findViewById(R.id.layout_exit).setOnClickListener(this);
		packSize = 0;
		// 获取应用大小
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;

		// If the package info or the file size cannot be read, the package part counts as 0 and
		// the label shows only the cache size.
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			// 核心程序大小
			packSize = FileSizeUtil.getFileSize(new File(
					pi.applicationInfo.publicSourceDir));
		} catch (Exception e) {
			packSize = 0;
			e.printStackTrace();
		}
		cacheSize = ImageOptions.getInstance().getCacheSize();
		String allSize = FileSizeUtil.formatFileSize(packSize + cacheSize);
		memoryText.setText(allSize);
		wifiOn = SettingManager.getInstance().isWifiOn();
		// The icon shows the stored flag: mine_open when on, mine_close when off.
		int resId = wifiOn ? R.drawable.mine_open : R.drawable.mine_close;
		wifiSwitchImage.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_clear_memory) {
			// Both sizes are passed to ClearCacheActivity, and its result returns under
			// REQUEST_CODE_CLEAR to onActivityResult.
			Intent i = new Intent(SetActivity.this,ClearCacheActivity.class);
			i.putExtra("packSize", packSize);
			i.putExtra("cacheSize", cacheSize);
			startActivityForResult(i, REQUEST_CODE_CLEAR);
		} else if (id == R.id.layout_wifi) {
			// Flips the in-memory flag, updates the icon and saves the new value at once, so
			// nothing needs saving on exit.
			wifiOn = !wifiOn;
			int resId = wifiOn ? R.drawable.mine_open : R.drawable.mine_close;
			wifiSwitchImage.setImageResource(resId);
			SettingManager.getInstance().setWifiOn(wifiOn);
		} else if (id == R.id.layout_modify_password) {
			Intent modifyIntent = new Intent(this, ChangePasswordActivity.class);
			modifyIntent.putExtra("type", 1);
			startActivity(modifyIntent);
		} else if (id == R.id.layout_about) {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
		} else if (id == R.id.layout_exit) {
			showLogoutDialog();
		}
	}
	
	//show exit
	private void showLogoutDialog() {
		final AlertCommentDialog alertDialog = new AlertCommentDialog(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("确定退出此账号？");
		alertDialog.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						showProgress(R.string.alter_posting_hint);
						ReqExitLogin req = new ReqExitLogin();
						MineApi.logout(req,new ResponseCallback() {
							@Override
							public void onResponse(Object o, ServerError2 err) {
								handleResponse((RspPersonalInfo) o, err);
							}

							// The local logout runs even when err is set or the response is null,
							// so a failed server call still ends the session.
							public void handleResponse(RspPersonalInfo rsp, ServerError2 err) {
								dismissProgress();
								UserSession.logout(false);
							}
						});
					}
				});
		alertDialog.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
				case REQUEST_CODE_CLEAR:
					// Only RESULT_OK counts as a cleared cache. Then cacheSize becomes 0 and the
					// label shows only the package size. Any other result keeps the old figure.
					if(resultCode == RESULT_OK){
						String allSize = FileSizeUtil.formatFileSize(packSize);
						cacheSize = 0;
						memoryText.setText(allSize);
					}
					break;
				default:
						break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.mine_set_name;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}
	
	/**
	 * Deletes the WebView databases by name, then the webcache folder under files and the
	 * webviewCache folder under cache, each only if it exists. A failure while deleting the
	 * databases is printed and does not stop the folder deletion.
	 */
	public void clearWebViewCache() {
		try {
		    deleteDatabase("webview.db");
		    deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		String path = this.getFilesDir().getAbsolutePath()+"/webcache";
		File file = new File(path);
		
		String webviewCachePath = getCacheDir().getAbsolutePath()+"/webviewCache";
		File webviewCache = new File(webviewCachePath);
		
		if (webviewCache.exists()) {
		    deleteRecursive(webviewCache);
		}
		if (file.exists()) {
			deleteRecursive(file);
		}
	}
	
	/**
	 * Works depth first: a directory's children are deleted before the directory itself, because a
	 * non-empty directory cannot be removed. A path that does not exist is ignored.
	 */
	public void deleteRecursive(File fileOrDirectory) { 
		if (fileOrDirectory.exists()){
			if (fileOrDirectory.isFile()){
				fileOrDirectory.delete();
			}else if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()){
					deleteRecursive(child);
				}
			}
			fileOrDirectory.delete();
	    }
	}
}
