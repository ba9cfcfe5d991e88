/*
 * Shows a web page in a pull-to-refresh WebView, with an action bar whose right side is built from
 * a menu the page embeds. After each load, onPageFinished injects script that passes the page's
 * HTML to MenuBridge.show. That method parses the element with id rightmenu as a JSON list of
 * MenuInfo and posts handler messages that show one URL label, a menu button, or nothing. Links
 * carrying _self=1 load in place, a special login link triggers a relogin, and any other link
 * opens a new instance of this activity and marks this one to reload on resume. Cookies from the
 * app's HTTP stack are copied into the WebView before the start URL and menu URLs load.
 */
package com.bellarix.UI.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.event.MessageEvent;
import com.bellarix.UI.event.SignalEvent;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.user.MenuInfo;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.CookieHttpStack;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ActivityWebBrowser extends BaseFragmentActivity {
	/**
	 * Puts the url and userAgent extras that onCreate reads. An empty userAgent leaves the WebView
	 * default in place, because onCreate only applies a non-empty one.
	 */
	public static void start(Context context, String url, String userAgent) {
		Intent intent = new Intent(context, ActivityWebBrowser.class);
		intent.putExtra("url", url);
		intent.putExtra("userAgent", userAgent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	private PullToRefreshWebView refreshWebView;
	private WebView webView;
	private TextView pageTitleView;
	private TextView urlMenuView;
	private ImageView menuButton;

	private TextView postProgressView;

	private ProgressBar loadingBar;

	private String url;

	private ImageView backButton;

	/**
	 * Replaced as a whole by MenuBridge.show after each page. The handler, showMenuDialog and
	 * openFirstUrlMenu read it on the main thread.
	 */
	private ArrayList<MenuInfo> menus = new ArrayList<MenuInfo>();
	private MenuInfo currentMenu = new MenuInfo();

	/**
	 * Message codes for the handler below, so that the JavaScript bridge never touches views
	 * itself.
	 */
	private final int MSG_HIDE_RIGHT = 700;
	private final int MSG_SHOW_URL_MENU = 701;
	private final int MSG_SHOW_MENU_BUTTON = 702;
	/**
	 * Set when a child browser is opened from this page. onResume reloads once and then clears it,
	 * so the page is refreshed when the user returns.
	 */
	private boolean reloadOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_webview);

		super.onCreate(savedInstanceState);

		// Registration is needed for onEventMainThread to receive MessageEvent, and onDestroy
		// undoes it.
		EventBus.getDefault().register(this);
		postProgressView = (TextView) findViewById(R.id.post_progress);

		urlMenuView = (TextView) findViewById(R.id.actionbar_right_text);
		urlMenuView.setVisibility(View.INVISIBLE);
		urlMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFirstUrlMenu();
			}
		});

		menuButton = (ImageView) findViewById(R.id.actionbar_right_image);
		menuButton.setVisibility(View.INVISIBLE);
		menuButton.setImageResource(R.drawable.mine_modify);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});

		backButton = (ImageView) findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		refreshWebView = (PullToRefreshWebView) findViewById(R.id.app_webview);
		webView = refreshWebView.getRefreshableView();
		refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Ends the pull indicator at once and lets the loading bar show the reload's
				// progress instead.
				refreshWebView.onRefreshComplete();
				webView.reload();
			}

		});

		pageTitleView = (TextView) findViewById(R.id.actionbar_title);
		loadingBar = (ProgressBar) findViewById(R.id.wb_loading);

		DisplayMetrics metrics = new DisplayMetrics();
		ActivityWebBrowser.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the local_obj call that onPageFinished injects.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);

		// The name local_obj must match the one used in the script string in onPageFinished.
		webView.addJavascriptInterface(new MenuBridge(), "local_obj");

		final String userAgent = intent.getStringExtra("userAgent");
		if (!TextUtils.isEmpty(userAgent)) {
			settings.setUserAgentString(userAgent);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true for every URL, so the WebView never navigates by itself. For
				// example, a link containing _self=1 hides the right side and loads here, while a
				// plain link opens a child browser with an empty user agent, which therefore uses
				// the default agent.
				if (url.indexOf("yk://localhost/ACT_LOGIN") >= 0) {
					// Logs in again with the saved account; the reply goes back a page in this browser.
					loginAgain();
				} else if (url.indexOf("_self=1") >= 0) {
					// The old page's menus no longer apply. The next page's script decides what to
					// show again.
					handler.sendEmptyMessage(MSG_HIDE_RIGHT);
					view.loadUrl(url);
				} else {
					reloadOnResume = true;
					ActivityWebBrowser.start(ActivityWebBrowser.this, url, "");
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				Toast.makeText(ActivityWebBrowser.this, errorCode + "/" + description,
						Toast.LENGTH_LONG).show();
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					String title = view.getTitle() != null ? view.getTitle() : "";
					// Shows the post progress view when the title holds the first marker and the
					// group key is not 1, or the second marker and the group key is 3. For
					// example, key 2 with the first title shows it, and key 1 does not. In this
					// branch and the next one no menu script runs, so menus keep the previous
					// page's entries.
					if (((title.indexOf("通知公告") >= 0) && (UserSession.getGroupKey() != 1))
							|| ((title.indexOf("校内公告") >= 0) && (UserSession.getGroupKey() == 3))) {
						postProgressView.setVisibility(View.VISIBLE);
					} else if (title.indexOf("找不到网页") >= 0) {
						// Replaces the not-found page with an inline HTML notice that tells the
						// user to check the network.
						view.loadData(
								"<html xmlns=\"http://www.w3.org/1999/xhtml\">\r\n<head>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n<title>温馨提示</title>\r\n</head>\r\n<body>\r\n<div align=\"center\">无法连接到服务器，<br/>请返回并检查您的网络！\r\n</div>\r\n</body>\r\n</html>",
								"text/html; charset=UTF-8", null);

					} else {
						// Wraps the html element's inner HTML in a head tag and hands it to
						// MenuBridge.show, where Jsoup parses it.
						view.loadUrl("javascript:window.local_obj.show('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				} catch (Exception ex) {

				}
				// Exceptions above are swallowed so that this call is still reached.
				super.onPageFinished(view, url);

			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is made visible on every update and hidden only when progress reaches
				// 100.
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setProgress(newProgress);
				if (newProgress == 100) {
					loadingBar.setVisibility(View.GONE);
				}
			};

			@Override
			public void onReceivedTitle(WebView view, String title) {
				pageTitleView.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		// Cookies must be in place before the first request, so the page loads with the app's
		// session.
		syncCookies(this, url);
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(MessageEvent event) {
		// Only messages whose op is OP_WEB_AT_ONCE act, with this activity passed to opAction.
		if (event != null && event.message != null && event.message.op == CustomMessageData.OP_WEB_AT_ONCE) {
			event.message.opAction(this);
		}
	}

	private String readStream(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			in.close();
		} catch (IOException e) {
		}
		return bos.toString();
	}

	// 通过反射调用 WebView 的同名方法
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			Method method = null;
			try {
				// getMethod finds only public no-argument methods, inherited ones included. A
				// missing method is logged and the call is skipped.
				method = WebView.class.getMethod(methodName);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + methodName, e.toString());
				return;
			}

			try {
				method.invoke(webView);
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + methodName, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + methodName, e.toString());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Posts a SignalEvent and closes without animation. Back never steps through the WebView's
		// history. The action bar back button routes here as well.
		super.onBackPressed();
		EventBus.getDefault().post(new SignalEvent());
		ActivityWebBrowser.this.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means auto-repeats of a held back key post no further signals.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			EventBus.getDefault().post(new SignalEvent());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
		webView.resumeTimers();
		if (reloadOnResume) {
			webView.reload();
		}
		reloadOnResume = false;
		// Calls WebView.onResume through reflection. onPause does the same with WebView.onPause.
		invokeWebViewMethod("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		invokeWebViewMethod("onPause");
	}

	public static void syncCookies(Context context, String url) {
		// createInstance must come before getInstance below. CookieHttpStack copies its cookies
		// for url into the manager, and sync then flushes them.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieHttpStack.syncCookies(cookieManager, url);
		CookieSyncManager.getInstance().sync();
	}

	public void loginAgain() {
		// Logs in with the stored username and password. The progress dialog is dismissed on both
		// outcomes, and on failure the server's message is toasted.
		showProgress(R.string.login_logining);
		UserSession.login(new ReqLogin(UserSession.getUsername(), UserSession.getPassword()),
				new ResponseCallback() {
					@Override
					public void onResponse(Object data, ServerError2 error) {
						handleLoginResponse((RspLogin) data, error);
					}

					public void handleLoginResponse(RspLogin data, ServerError2 error) {
						if (error == null) {
							dismissProgress();
							webView.goBack();
						} else {
							Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
							dismissProgress();
						}
					}
				});
	}

	/**
	 * Created with the activity on the main thread, so its messages run there. MenuBridge is
	 * called on a WebView background thread and therefore posts here instead of changing views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_RIGHT:
				urlMenuView.setVisibility(View.INVISIBLE);
				menuButton.setVisibility(View.INVISIBLE);
				break;
			case MSG_SHOW_URL_MENU:
				// Only the first url-type menu gives the label text. If there is none, visibility
				// stays unchanged.
				for (int i = 0; i < menus.size(); i++) {
					if (menus.get(i).type.equals("url")) {
						urlMenuView.setText(menus.get(i).title);
						urlMenuView.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.INVISIBLE);

						break;
					}
				}

				break;
			case MSG_SHOW_MENU_BUTTON:
				urlMenuView.setVisibility(View.INVISIBLE);
				menuButton.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Lists every menu title, but only url-type items do anything when tapped. The in-place check
	 * reads url, the start URL from the intent, not the current page.
	 */
	private void showMenuDialog() {
		if (menus.size() > 0) {
			String menuItems[] = new String[menus.size()];
			for (int i = 0; i < menus.size(); i++) {
				menuItems[i] = menus.get(i).title;
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("菜单选择");
			dialog.setNegativeButton("取消", null);
			dialog.setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (menus.get(which).type.equals("url")) {
						// The menu's action is appended to a fixed base address, and cookies are
						// synced for the result before it loads.
						String menuUrl = "http://www.portal.example/" + menus.get(which).action;
						syncCookies(ActivityWebBrowser.this, menuUrl);
						urlMenuView.setVisibility(View.INVISIBLE);
						menuButton.setVisibility(View.INVISIBLE);
						if (url.indexOf("_self=1") >= 0) {
							webView.loadUrl(menuUrl);
						} else {
							reloadOnResume = true;
							ActivityWebBrowser.start(ActivityWebBrowser.this, menuUrl, "");
						}
					}
				}
			});
			dialog.create().show();
		}
	}

	/**
	 * Acts like a dialog tap on the first url-type menu. The label that calls this is shown only
	 * when exactly one such menu exists.
	 */
	private void openFirstUrlMenu() {
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i).type.equals("url")) {
				String menuUrl = "http://www.portal.example/" + menus.get(i).action;
				syncCookies(ActivityWebBrowser.this, menuUrl);
				urlMenuView.setVisibility(View.INVISIBLE);
				menuButton.setVisibility(View.INVISIBLE);
				if (url.indexOf("_self=1") >= 0) {
					webView.loadUrl(menuUrl);
				} else {
					reloadOnResume = true;
					ActivityWebBrowser.start(ActivityWebBrowser.this, menuUrl, "");
				}
				break;
			}
		}

	}

	public class MenuBridge {
		@SuppressWarnings("unchecked")
		@JavascriptInterface
		public void show(String html) {
			Gson gson = RequestHelper.gson;
			try {
				Document doc = Jsoup.parse(html);
				// The element's value is expected to hold a JSON array of MenuInfo.
				Element rightMenu = doc.getElementById("rightmenu");

				if (rightMenu != null) {
					menus = gson.fromJson(rightMenu.val(), new TypeToken<List<MenuInfo>>() {
					}.getType());
					// Gson returns null for an empty value, so menus is never left null.
					if (menus == null) {
						menus = new ArrayList<MenuInfo>();
					}

					// Picks the right-side display: 1 url menu shows its title as a label, 3 shows
					// the menu button, and 0 hides both.
					int urlMenuCnt = 0;
					for (int i = 0; i < menus.size(); i++) {
						if (menus.get(i).type.equals("url")) {
							urlMenuCnt++;
						}
					}
					if (urlMenuCnt > 0) {
						if (1 == urlMenuCnt) {
							handler.sendEmptyMessage(MSG_SHOW_URL_MENU);
						} else {
							handler.sendEmptyMessage(MSG_SHOW_MENU_BUTTON);
						}
					} else {
						handler.sendEmptyMessage(MSG_HIDE_RIGHT);
					}
				} else {
					// With no rightmenu element the list is cleared but no message is posted, so
					// whatever the right side showed before stays visible.
					if (menus.size() != 0) {
						menus.clear();
					}
				}
			} catch (Exception e) {
				// Parse or JSON errors are printed, and no handler message is sent.
				e.printStackTrace();
			}
		}
	}
}
