/*
 * Holds the logged-in user's state in static fields and wraps the member-account calls to the
 * server. session is the RspLogin reply: login fills it and saves it as JSON through
 * AccountManager, and loadSession or reloadSession read it back. One of those must run before the
 * getters return any data. babyIndex and classIndex pick the current entry in session.baobaodata
 * and session.classdata, and most getters index those arrays directly, so both values must stay in
 * range. Each request method posts its request bean as JSON through RequestHelper and passes the
 * reply to its ResponseCallback, some after updating state here.
 */
package com.bellarix.UI.server;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.Request.Method;
import com.google.gson.JsonObject;
import com.bellarix.UI.AppConfig;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ClassData;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithSmscode;
import com.bellarix.UI.server.bean.user.ReqFillrelation;
import com.bellarix.UI.server.bean.user.ReqGetSmscode;
import com.bellarix.UI.server.bean.user.ReqGetrequestcode;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.ReqRegist;
import com.bellarix.UI.server.bean.user.ReqSendsms;
import com.bellarix.UI.server.bean.user.ReqSknum;
import com.bellarix.UI.server.bean.user.ReqVerifyrequestcode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithSmsCode;
import com.bellarix.UI.server.bean.user.RspFillrelation;
import com.bellarix.UI.server.bean.user.RspGetSknum;
import com.bellarix.UI.server.bean.user.RspGetSmscode;
import com.bellarix.UI.server.bean.user.RspGetrequestcode;
import com.bellarix.UI.server.bean.user.RspListBaby;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.bean.user.RspRegist;
import com.bellarix.UI.server.bean.user.RspSendsms;
import com.bellarix.UI.server.bean.user.RspVerifyrequestcode;
import com.bellarix.UI.server.bean.user.UserData;
import com.bellarix.UI.server.bean.user.UserInfo;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserSession {
	/** 应用id, set by the application (TeacherApplication "1021"; 1020 is the parents' app) */
	public static String appId = "";
	/** 微信、QQ开放平台的id, set by the application */
	public static String wechatAppId = "";
	public static String qqAppId = "";
	public static String qqAppKey = "";

	/**
	 * Null until loadSession or a successful login; getters treat null as logged out and return 0,
	 * an empty string or null.
	 */
	public static RspLogin session = null;

	/**
	 * Set only by a successful verifyRequestCode.
	 */
	public static RspVerifyrequestcode verifyResult = null;

	/**
	 * Index into session.baobaodata. selectBaby only stores values inside that array, and logout
	 * resets it to 0 when a listener is set.
	 */
	public static int babyIndex = 0;

	// admin baby index
	public static int adminBabyIndex = 0;

	public static int classIndex = 0;

	public static int pageIndex = 0;

	public static String cachedString1 = "";
	public static String cachedString2 = "";
	public static String cachedString3 = "";
	public static String appType = "";

	/** 登录接口回应后置为false */
	public static boolean loginPending = true;

	/**
	 * Receives logout notifications; logout does nothing at all while this is unset.
	 */
	private static UserStateListener listener;

	/**
	 * Reads the saved login JSON and, when it holds a positive uid, passes that uid to
	 * SessionManager.
	 */
	public static void reloadSession() {
		loadSession();
		if (getUid() > 0) {
			SessionManager.updateUser(UserSession.getUid());
		}
	}

	/**
	 * True until a login reply has arrived, and again whenever the uid reads 0 or below, for
	 * example after logout(false) sets it to -1.
	 */
	public static boolean isLoginRequired() {
		return loginPending || getUid() <= 0;
	}

	public static void logout(boolean keepSession) {
		if (listener != null) {
			// Marking uid -1 makes getUid return 0 and isLoginRequired return true; this method
			// itself does not write the saved JSON.
			if (!keepSession && session != null && session.member != null) {
				session.member.uid = -1;
			}
			listener.onStateChanged(keepSession);
			babyIndex = 0;
			classIndex = 0;
		}
	}

	public static void setListener(UserStateListener listener) {
		UserSession.listener = listener;
	}

	public interface UserStateListener {
		void onStateChanged(boolean keepSession);
	}

	public static void register(ReqRegist req,
			final ResponseCallback<RspRegist> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=register&cmdcode=1", RspRegist.class,
				new GsonRequest.ResponseListener<RspRegist>() {

					@Override
					public void onResult(RspRegist result, ServerError2 error) {
						// Only codes 501 to 503, which MultipartRequest's error listener uses for
						// timeout, network error and no connection, get a toast here; every other
						// error is left to the caller.
						if (error != null) {
							if (error.getCode() == 501
									|| error.getCode() == 502
									|| error.getCode() == 503) {
								ToastUtil
										.makeText(XltbgApplication.getContext(),
												error.getMessage()).show();
							}
						}
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void login(final ReqLogin request,
			final ResponseCallback<RspLogin> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=login&cmdcode=5", RspLogin.class,
				new GsonRequest.ResponseListener<RspLogin>() {

					@Override
					public void onResult(RspLogin result, ServerError2 error) {
						// Cleared for any reply, successful or not, so from then on
						// isLoginRequired depends only on the uid.
						UserSession.loginPending = false;
						if (error == null && result.member != null) {
							// 填充数据
							UserSession.fillBabyAges(result);
							// 保存用户当前登录信息
							result.user_data = new UserData(request.username,
									request.password);

							// The saved JSON carries the credentials attached just above, so
							// getUsername and getPassword return them after a later loadSession.
							saveLoginJson(RequestHelper.gson.toJson(result));
							UserSession.session = result;
							// session must be assigned before this call, since getUid reads it;
							// otherwise SessionManager would receive the previous user's uid.
							SessionManager.updateUser(UserSession.getUid());
							AccountManager.getInstance().notifyLogin();
							if (callback != null) {
								callback.onResponse(result, error);
							}
						} else {
							if (error != null) {
								if (error.getCode() == 501
										|| error.getCode() == 502
										|| error.getCode() == 503) {
									ToastUtil
											.makeText(XltbgApplication.getContext(),
													error.getMessage()).show();
								}
							}
							// A failed attempt restores whatever session was last saved, so the
							// previous user stays current.
							UserSession.loadSession();
							SessionManager.updateUser(UserSession.getUid());
							// 报错
							if (callback != null) {
								// A reply with no error but no member is reported as code 3 with
								// an invalid-user-data message and a null result.
								if (error == null) {
									callback.onResponse(
											null,
											new ServerError2(
													3,
													"无效的用户数据"));
								} else {
									callback.onResponse(result, error);
								}
							}
						}
					}
				}, RequestHelper.gson.toJson(request));
	}

	/**
	 * From here down to fillRelation, each method passes the reply straight to its callback, which
	 * therefore must not be null.
	 */
	public static void getInvitationCode(ReqGetrequestcode req,
			final ResponseCallback<RspGetrequestcode> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=getinvitationcode&cmdcode=33",
				RspGetrequestcode.class,
				new GsonRequest.ResponseListener<RspGetrequestcode>() {

					@Override
					public void onResult(RspGetrequestcode result,
							ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void sendSms(ReqSendsms req,
			final ResponseCallback<RspSendsms> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=yzxsendcontent&cmdcode=38", RspSendsms.class,
				new GsonRequest.ResponseListener<RspSendsms>() {

					@Override
					public void onResult(RspSendsms result, ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void getSmsCode(ReqGetSmscode req,
			final ResponseCallback<RspGetSmscode> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=yzxsmsyzcode&cmdcode=39", RspGetSmscode.class,
				new GsonRequest.ResponseListener<RspGetSmscode>() {

					@Override
					public void onResult(RspGetSmscode result,
							ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void changePasswordWithOldCode(ReqChangePasswordWithOldcode req,
			final ResponseCallback<RspChangePasswordWithOldcode> callback) {
		RequestHelper
				.requestWithMethod(Method.POST,
						"mod=member&ac=changepass&cmdcode=6",
						RspChangePasswordWithOldcode.class,
						new GsonRequest.ResponseListener<RspChangePasswordWithOldcode>() {

							@Override
							public void onResult(
									RspChangePasswordWithOldcode result,
									ServerError2 error) {
								callback.onResponse(result, error);
							}
						}, RequestHelper.gson.toJson(req));
	}

	public static void changePasswordWithSmsCode(ReqChangePasswordWithSmscode req,
			final ResponseCallback<RspChangePasswordWithSmsCode> callback) {
		RequestHelper
				.requestWithMethod(Method.POST,
						"mod=member&ac=changepass_yzcode&cmdcode=9",
						RspChangePasswordWithSmsCode.class,
						new GsonRequest.ResponseListener<RspChangePasswordWithSmsCode>() {

							@Override
							public void onResult(
									RspChangePasswordWithSmsCode result,
									ServerError2 error) {
								callback.onResponse(result, error);
							}
						}, RequestHelper.gson.toJson(req));
	}

	public static void verifyRequestCode(ReqVerifyrequestcode req,
			final ResponseCallback<RspVerifyrequestcode> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=requestcode&cmdcode=2",
				RspVerifyrequestcode.class,
				new GsonRequest.ResponseListener<RspVerifyrequestcode>() {

					@Override
					public void onResult(RspVerifyrequestcode result,
							ServerError2 error) {
						if (error == null && result != null) {
							UserSession.verifyResult = result;
						}
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void getSknum(ReqSknum req,
			final ResponseCallback<RspGetSknum> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=dayshuaka&cmdcode=60", RspGetSknum.class,
				new GsonRequest.ResponseListener<RspGetSknum>() {

					@Override
					public void onResult(RspGetSknum result, ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void fillRelation(final ReqFillrelation req,
			final ResponseCallback<RspFillrelation> callback) {
		RequestHelper.requestWithMethod(
				Method.POST, "mod=member&ac=modgx&cmdcode=3",
				RspFillrelation.class, new GsonRequest.ResponseListener<RspFillrelation>() {

					@Override
					public void onResult(RspFillrelation result,
							ServerError2 error) {
						callback.onResponse(result, error);
					}
				}, RequestHelper.gson.toJson(req));
	}

	public static void loadSession() {
		// Replaces session with the parsed saved JSON. babyIndex and classIndex are not reset, so
		// they must still fit the arrays just loaded.
		session = RequestHelper.gson.fromJson(AccountManager.getInstance()
				.getLoginJson(), RspLogin.class);
	}

	public static void saveLoginJson(String json) {
		AccountManager.getInstance().setLoginJson(json);
	}

	/** 获取关系名称 */
	public static String getRelationName(int gxId) {
		String str = "";
		// gxId is 1-based: 1 maps to relationNames[0], while 0 or any id past the array's length
		// gives an empty string.
		if (gxId - 1 > -1 && gxId - 1 < AppConfig.relationNames.length) {
			str = AppConfig.relationNames[gxId - 1];
		}

		return TextUtils.isEmpty(str) ? "" : str;
	}

	/** 获取当前班级id */
	public static long getCurrentClassId() {
		if (session != null && session.classdata != null) {
			// classIndex goes straight into classdata; in the shown code only logout changes it,
			// resetting it to 0.
			return session.classdata[classIndex].classid;
		}

		return 0;
	}

	public static ClassData getCurrentClass() {
		if (session != null && session.classdata != null) {
			return session.classdata[classIndex];
		}

		return null;
	}

	public static long getUid() {
		long uid = 0;
		// A negative uid, as set by logout(false), reads as 0, the same as having no session at
		// all.
		if (session != null && session.member.uid >= 0) {
			uid = session.member.uid;
		}
		return uid;
	}

	public static BaobaoData[] getBabies() {
		if (session != null) {
			return session.baobaodata;
		}
		return null;
	}

	/** 通过UID 获取宝宝数据 */
	public static BaobaoData getBabyByUid(int uid) {
		if (session != null && session.baobaodata != null) {
			for (BaobaoData item : session.baobaodata) {
				if (item.uid == uid) {
					return item;
				}
			}
		}

		return null;
	}

	/** 获取当前宝宝数据 */
	public static BaobaoData getCurrentBaby() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex];
		}
		return null;
	}

	/**
	 * 
	 * @return 未登录时为0
	 */
	public static int getGroupKey() {
		return session != null && session.member != null ? session.member.groupkey
				: 0;
	}

	/** 获取宝宝uid */
	public static int getCurrentBabyUid() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].uid;
		}

		return 0;
	}

	/**
	 * Picks the first baby whose qx is 1, records its position in adminBabyIndex and returns its
	 * uid. babyIndex is not changed. With no such baby it returns 0 and leaves adminBabyIndex as
	 * it was.
	 */
	public static int selectDefaultBaby() {
		int uid = 0;
		if (session != null && session.baobaodata != null) {
			for (int index = 0; index < session.baobaodata.length; ++index) {
				if (session.baobaodata[index].qx == 1) {
					uid = session.baobaodata[index].uid;
					adminBabyIndex = index;
					return uid;
				}
			}
		}

		return uid;
	}

	/** 获取班级uid */
	public static int getCurrentClassUid() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].classuid;
		}

		return 0;
	}

	public static int getCurrentIsQzk() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].isqzk;
		}

		return 0;
	}

	public static boolean selectBaby(int index) {
		boolean result = false;
		// Returns false for the index already selected as well as for one out of range, so true
		// means the current baby really changed.
		if (index != babyIndex && session != null
				&& session.baobaodata != null && index >= 0
				&& index < session.baobaodata.length) {
			babyIndex = index;
			result = true;
		}

		return result;
	}

	/** 获取学校uid */
	public static int getCurrentSchoolUid() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].schooluid;
		}

		return 0;
	}

	/** 获取权限 */
	public static int getCurrentQx() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].qx;
		}

		return 0;
	}

	/** 获取关系id */
	public static int getCurrentGxId() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].gxid;
		}

		return 0;
	}

	public static String getCurrentRelationName() {
		String name = "";
		if (session != null && session.baobaodata != null) {
			name = session.baobaodata[babyIndex].gxname;
		}

		return name;
	}

	/**
	 * Sets each baby's age text from the current year and month, ignoring days. For example, in
	 * month 3 a baby born two calendar years earlier in month 5 gives year 2 and month -2;
	 * borrowing a year turns that into 1 and 10, so the text reads 1岁10个月. A whole-year gap shows
	 * only years, a gap under one month gives an empty string, and any age over 18 years is
	 * blanked. Returns false only when data or its baby list is null.
	 */
	public static boolean fillBabyAges(RspLogin data) {
		boolean result = false;
		if (data != null && data.baobaodata != null) {
			for (BaobaoData item : data.baobaodata) {
				long now = System.currentTimeMillis();
				String timeYear = new SimpleDateFormat("yyyy", Locale.CHINA)
						.format(new Date(now));
				String timeMonth = new SimpleDateFormat("MM", Locale.CHINA)
						.format(new Date(now));

				int year = Integer.parseInt(timeYear) - item.birthyear;
				int month = Integer.parseInt(timeMonth) - item.birthmonth;

				if (month < 0) {
					year -= 1;
					month += 12;
				}

				String age = "";

				if (year > 0) {
					age = age + year + "岁";
				}

				if (month > 0) {
					age = age + month + "个月";
				}
				if (year > 18) {
					item.age = "";
				} else {
					item.age = age;
				}
			}
			result = true;
		}
		return result;
	}

	/** 获取当前宝宝关系名 */
	public static String getCurrentGxName() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].gxname;
		}

		return "";
	}

	/** 获取当前宝宝头像 */
	public static String getCurrentAvatar() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].avartar;
		}

		return "";
	}

	public static String getCurrentRealName() {
		if (session != null && session.baobaodata != null) {
			return session.baobaodata[babyIndex].realname;
		}

		return "";
	}

	public static String getQnToken() {
		if (session != null && session.qntoken != null) {
			return session.qntoken;
		}

		return "";
	}

	public static String getQnDns() {
		if (session != null && session.qndns != null) {
			return session.qndns;
		}

		return "";
	}

	public static UserData getUserData() {
		return session != null ? session.user_data : null;
	}
	
	/**
	 * Saves the change at once; with no session or no stored credentials, nothing happens.
	 */
	public static void setPassword(String password) {
		if(session != null && session.user_data != null) {
			session.user_data.password = password;
			saveLoginJson(RequestHelper.gson.toJson(session));
		}
	}

	/**
	 * Returns the uid that was logged in, then saves the session with uid 0 and no credentials, so
	 * a later loadSession or reloadSession also sees the user as logged out. Returns 0 when there
	 * was no session or the uid was already negative.
	 */
	public static long logoutAndGetUid() {
		long result = 0;
		if (session != null && session.member.uid >= 0) {
			result = session.member.uid;

			session.member.uid = 0;
			session.user_data = null;
			saveLoginJson(RequestHelper.gson.toJson(session));
		}

		return result;
	}

	public static UserInfo getMemberInfo() {
		return session != null && session.member != null ? session.member
				: null;
	}

	public static String getNickname() {
		return (session != null && session.member != null) ? session.member.nickname
				: "";
	}

	public static String getUsername() {
		return session != null && session.user_data != null ? session.user_data.username
				: "";
	}

	public static String getPassword() {
		return session != null && session.user_data != null ? session.user_data.password
				: "";
	}
	
	/**
	 * Baby lists keyed by class id, filled by loadBabyList on success. Nothing here removes
	 * entries, so later calls for the same class reuse the first reply.
	 */
	public static SparseArray<RspListBaby> babyCache;

	public static void loadBabyList(final int classId,
			final ResponseCallback<RspListBaby> callback) {
		// Only users with group key 3 load a class's baby list. Everyone else, including a
		// logged-out user whose key reads 0, gets a null result and no error at once.
		if (getGroupKey() != 3) {
			callback.onResponse(null, null);
		} else {
			if (babyCache == null) {
				babyCache = new SparseArray<RspListBaby>();
			}
			RspListBaby rsp = babyCache.get(classId);
			if (rsp != null && callback != null) {
				callback.onResponse(rsp, null);
			} else {
				// The request body is just the class id, for example {"classid":12}.
				JsonObject json = new JsonObject();
				json.addProperty("classid", classId);
				RequestHelper
						.requestWithMethod(Method.POST,
								"mod=bbq&ac=baobaolist&cmdcode=44", RspListBaby.class,
								new GsonRequest.ResponseListener<RspListBaby>() {

									@Override
									public void onResult(RspListBaby result,
											ServerError2 error) {
										// Failed replies are not cached, so the next call for this
										// class asks the server again.
										if (error == null && result != null) {
											// 把班级的宝宝列表写入缓存
											babyCache.put(classId, result);
										}
										if (callback != null) {
											callback.onResponse(result, error);
										}
									}
								}, json.toString());
			}
		}

	}

}
