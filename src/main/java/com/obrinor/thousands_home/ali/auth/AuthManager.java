/*
 * Runs the account-authorization flow on a background thread and hands the outcome to a UI
 * callback on the main thread. getInstance must run first, because its constructor creates the
 * static handlers and the callback map. doAlipayAuth then stores the callback and queues the
 * member code to the logic thread. There doAliAuthorize fetches merchant credentials, signs a
 * request, runs the blocking AuthTask, sends the returned codes to the feedback URL and turns that
 * reply into a result map. Each outcome reaches the UI as a REFRESH_2_UI message.
 */
package com.obrinor.thousands_home.ali.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

	private final static String TAG = "AuthManager **********";
	private final static int AUTH_BY_ALIPAY = 998;
	private final static int REFRESH_2_UI = 996;

	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

	private static final String TARGET_INFO_ACTION_URL = "http://api.example:18081/alipay/getinfo";
	private static final String FEEDBACK_ACTION_URL = "http://api.example:18081/alipay/alipayfeedback";
	private static final String ALIPAY_BASE_URL = "http://api.example:18081";

	public static final String PARAM_MEMCODE_KEY = "memcode";
	private static final String CALLBACK_KEY = "callback_ui";
	private static final String ERR_MSG_KEY = "err_msg";

	/**
	 * Holds a single callback under CALLBACK_KEY. Each doAlipayAuth call replaces it, so a result
	 * still queued goes to the latest caller.
	 */
	private static Map<String, Callback2UI> mCodeCallbackMap;

	private static AuthManager mManager;
	private static Activity mBindedActivity;
	private static Handler mLogicHandler;
	private static Handler mUIHandler;

	public interface Callback2UI {
		void callbackResult(Map<String, String> data);
	}

	protected AuthManager (Activity activity) {
		mBindedActivity = activity;
		mCodeCallbackMap = new HashMap<>();

		HandlerThread httAli = new HandlerThread(getClass().getName());
		httAli.start();
		// dispatchMessage is overridden, so every message on this looper goes to
		// dealLogicDispatch, and the blocking network and AuthTask work runs off the main thread.
		mLogicHandler = new Handler(httAli.getLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				dealLogicDispatch(msg);
			}
		};

		mUIHandler = new Handler(mBindedActivity.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				dispatchMessage2UI(msg);
			}
		};
	}

	/**
	 * The activity is used only when the instance is first created; later calls return the manager
	 * bound to the first activity.
	 */
	public static AuthManager getInstance(Activity activity) {
		synchronized (AuthManager.class) {
			if (mManager == null) {
				mManager = new AuthManager(activity);
			}
			return mManager;
		}
	}

	protected void dealLogicDispatch(Message msg) {
		if (AUTH_BY_ALIPAY == msg.what) {
			doAliAuthorize(msg.obj.toString());
		}
	}

	protected void dispatchMessage2UI(Message msg) {
		if (REFRESH_2_UI == msg.what) {
			mCodeCallbackMap.get(CALLBACK_KEY).callbackResult((Map)msg.obj);
		}
	}

	/**
	 * Requires a live instance: before getInstance or after releaseResources the handlers are null
	 * and this throws.
	 */
	public static void doAlipayAuth(String memcode, Callback2UI callback) {
		mCodeCallbackMap.put(CALLBACK_KEY, callback);
		mLogicHandler.sendMessage(mLogicHandler.obtainMessage(AUTH_BY_ALIPAY, memcode));
	}


	/**
	 * Set by getTargetID and read by doAliAuthorize on the logic thread; they keep the values of
	 * the last successful lookup.
	 */
	private static String targetPID = null;
	private static String targetAppID = null;
	private static String targetPK = null;

	/**
	 * 获取商户信息后发起支付宝授权，并将结果回传界面
	 */
	private static void doAliAuthorize(String memcode) {
		if (getTargetID(memcode)) {
			// Passing true selects SHA256WithRSA and sign_type RSA2. The request is the
			// URL-encoded parameters followed by "&sign=" and the signature of their sorted,
			// unencoded form.
			Map<String, String> authInfoMap = AlipayUtils.buildAuthInfoMap(targetPID, targetAppID, memcode, true);
			// 拼接授权信息
			String authInfo= AlipayUtils.buildOrderParam(authInfoMap) + "&"
					+ AlipayUtils.getSign(authInfoMap, targetPK, true);

			AuthTask authTask = new AuthTask(mBindedActivity);
			Map<String,String> result = authTask.authV2(authInfo, true);

			if (result != null && result.size() > 0) {
				HashMap<String, String> authresult = new HashMap<>();
				String authRes = result.get("result");
				if (authRes != null && authRes.length() > 0) {
					// The result is split on "&" and then "=". For
					// "success=true&auth_code=X&app_id=Y" this yields app_id Y and auth_code X.
					// With the added source entry the map reaches 3, the only size that triggers
					// the feedback call.
					String[] keyvals = authRes.split("&");
					for (int i = 0; i < keyvals.length; i++) {
						if (keyvals[i].contains("app_id")) {
							String[] kv = keyvals[i].split("=");
							authresult.put("app_id", kv[1]);
						} else if (keyvals[i].contains("auth_code")) {
							String[] kv = keyvals[i].split("=");
							authresult.put("auth_code", kv[1]);
						}
					}
					authresult.put("source", "demo source");
					if (authresult.size() == 3) {
						requestGetByAsyn(FEEDBACK_ACTION_URL, authresult);
						return;
					}
				}
			}

			// Reached when the result is empty or lacks app_id or auth_code.
			Log.i(TAG, "获取授权信息失败 ");
			HashMap<String, String> errMap = new HashMap<>();
			errMap.put(ERR_MSG_KEY, "获取授权结果失败");
			mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, errMap));
		} else {
			Log.i(TAG, "获取appid失败 ");
			HashMap<String, String> errMap = new HashMap<>();
			errMap.put(ERR_MSG_KEY, "获取商户信息失败，请联系客服");
			mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, errMap));
		}
	}

	private static boolean getTargetID(String memcode) {
		OkHttpClient client = new OkHttpClient();
		try {
			JSONObject param = new JSONObject();
			param.put(PARAM_MEMCODE_KEY, memcode);
			// Posts {"memcode": memcode} as JSON. A non-2xx status returns false, and a reply
			// missing appid, pid or privateKey throws JSONException inside the try and also
			// returns false.
			RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, param.toString());
			Request request = new Request.Builder().url(TARGET_INFO_ACTION_URL).post(body).build();
			Response response = client.newCall(request).execute();
			if(response.isSuccessful()) {
				String jsonString = response.body().string();
				// 响应中含私钥，不记录响应内容
				Log.i(TAG, "Aliresponse ----->" + response.code());
				JSONObject jobj = new JSONObject(jsonString);
				targetAppID = jobj.getString("appid");
				targetPID = jobj.getString("pid");
				targetPK = jobj.getString("privateKey");

				return true;
			}
			response.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * execute() runs the request synchronously on the logic thread. Each value is URL-encoded into
	 * the query in the map's iteration order, so {a=1} gives url?a=1. Any exception sends an error
	 * map to the UI.
	 */
	private static void requestGetByAsyn(String url, HashMap<String, String> param) {
		StringBuilder params = new StringBuilder();
		try {
			int cnt = 0;
			for (String key : param.keySet()) {
				if (cnt > 0) params.append("&");
				params.append(String.format("%s=%s", key, URLEncoder.encode(param.get(key), "utf-8")));
				cnt++;
			}

			OkHttpClient client = new OkHttpClient();
			String uri = String.format("%s?%s", url, params.toString());
			Request request = new Request.Builder().url(uri).build();
			Response response = client.newCall(request).execute();
			makeReturnValue(response.body().string());

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			HashMap<String, String> errMap = new HashMap<>();
			errMap.put(ERR_MSG_KEY, "获取用户信息异常，请联系客服");
			mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, errMap));
		}
	}

	/**
	 * Expects top-level code and msg, which are copied into each outcome map. Success needs code
	 * "10000" and msg "Success", ignoring case.
	 */
	private static void makeReturnValue(String bodyStr) {
		try {
			JSONObject jobj = new JSONObject(bodyStr);
			HashMap<String, String> alipayInfo = new HashMap<>();
			String code = jobj.getString("code");
			String msg = jobj.getString("msg");
			String[] headerflags = {"code", "msg"};
			for (int i=0; i < headerflags.length; i++) {
				alipayInfo.put(headerflags[i], jobj.getString(headerflags[i]));
			}

			if ("10000".equals(code) && "Success".equalsIgnoreCase(msg)) {
				// body 为转义后的 JSON 字符串
				String body = jobj.getString("body").replace("\\\"", "\"");
				JSONObject bobj = new JSONObject(body);
				JSONObject body_jobj = bobj.getJSONObject("alipay_user_info_share_response");
				if (null == body_jobj) {
					alipayInfo.put("desc", "return body is null");
					alipayInfo.put(ERR_MSG_KEY, "用户信息异常，请联系客服");
					mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, alipayInfo));
					return;
				}
				String user_status = body_jobj.getString("user_status");
				String is_certified = body_jobj.getString("is_certified");

				// user_status and then is_certified must be "T". The first check that fails sends
				// its own desc and message and stops.
				if (!"T".equals(user_status)) {
					alipayInfo.put("desc", "user status not valid");
					alipayInfo.put(ERR_MSG_KEY, "用户信息异常，请检查支付宝账号状态");
					mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, alipayInfo));
					return;
				}

				if (!"T".equals(is_certified)) {
					alipayInfo.put("desc", "the account has not been certified");
					alipayInfo.put(ERR_MSG_KEY, "支付宝账号未实名，请检查支付宝账号状态");
					mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, alipayInfo));
					return;
				}

				// On success every field of the user-info object is copied in as a string,
				// alongside code and msg.
				Iterator<String> infokeys = body_jobj.keys();
				while(infokeys.hasNext()) {
					String k = infokeys.next();
					String v = body_jobj.getString(k);
					alipayInfo.put(k, v);
				}

				mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, alipayInfo));
			} else {
				alipayInfo.put(ERR_MSG_KEY, "用户信息异常，请联系客服");
				mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, alipayInfo));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			HashMap<String, String> errMap = new HashMap<>();
			errMap.put(ERR_MSG_KEY, "用户信息异常，请联系客服");
			mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_2_UI, errMap));
		}
	}

	/**
	 * Queued messages are removed before the looper quits, so a pending authorization is dropped.
	 * The callback map and target fields are left as they were.
	 */
	public void releaseResources() {
		if (null != mLogicHandler) {
			mLogicHandler.removeCallbacksAndMessages(null);
			mLogicHandler.getLooper().quit();
			mLogicHandler = null;
		}
		if (null != mUIHandler) {
			mUIHandler.removeCallbacksAndMessages(null);
			mUIHandler = null;
		}
		mBindedActivity = null;
		// 下次 getInstance 重新创建
		mManager = null;
	}
}
