/*
 * Static helpers shared across the app's screens: phone-number and password checks, device and
 * network probing, loading and releasing images in views, and a set of server requests whose
 * results are not returned to the caller. Each request method builds a JSON body and passes it to
 * DataLoaderUtils.loadUrl together with an anonymous BaseJsonDataParser. That parser's readData
 * fills a response object, and its onSuccess or onFail then acts on the result, mostly by writing
 * to FcSharedPreference or by showing a dialog or toast. FcSharedPreference is the state shared
 * across these methods: login data, cookie, channel, device id, test status and share texts are
 * read from it and written to it here, and cleanUserInfo resets the keys that the query methods
 * fill. Two values are cached on first use and returned afterwards: the version name in a static
 * field, and the device id in preferences.
 */
package com.zentezo.fansclub.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.FcApplication;
import com.zentezo.fansclub.MainTabFactory;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.account.LoginActivity;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcBrowserDecorator;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.ExpInfo;
import com.zentezo.fansclub.data.MessageInfo;
import com.zentezo.fansclub.data.StatusInfo;
import com.zentezo.fansclub.data.VersionInfo;
import com.zentezo.fansclub.me.about.UpdateDialog;
import com.zentezo.fansclub.resp.BaseResp;
import com.zentezo.fansclub.resp.CheckVersionUpdateResp;
import com.zentezo.fansclub.resp.GetShareInfoResp;
import com.zentezo.fansclub.resp.GetSmsValidCodeResp;
import com.zentezo.fansclub.resp.MobileJoinTestCheckResp;
import com.zentezo.fansclub.resp.PopUpInformationResp;
import com.zentezo.fansclub.resp.PushMessageResp;
import com.zentezo.fansclub.resp.QueryExpListResp;
import com.zentezo.fansclub.resp.QuerySurveyListResp;
import com.zentezo.fansclub.resp.QueryUserStatusResp;
import com.zentezo.fansclub.resp.UserLogoutResp;
import com.zentezo.fansclub.views.BaseDialog;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.views.H5WapActivity;
import com.zentezo.fansclub.views.HintsDialog;
import com.zentezo.fansclub.views.NewTaskDialog;
import com.zentezo.fansclub.views.RoundTextView;
import com.zentezo.fansclub.views.TopNoticeMsgView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.loader.ViewImageLoader;

public class AppUtils {

	public static final String TAG = "AppUtils";

	/**
	 * Result values of getCurrentNetworkClass. NONE means no network info was found at all.
	 */
	public static final int NETWORK_CLASS_NONE = 0;
	public static final int NETWORK_CLASS_WIFI = 1;
	public static final int NETWORK_CLASS_2_G = 2;
	public static final int NETWORK_CLASS_3_G = 3;
	public static final int NETWORK_CLASS_4_G = 4;
	/**
	 * Indent width in spaces that formatJson passes to JSONObject.toString or JSONArray.toString.
	 */
	public static final int JSON_INDENT = 4;

	/**
	 * Each group of ids below starts again at zero, so the same number means different things in
	 * different groups. A comparison is only meaningful against the group the value came from.
	 */
	public static final int SUBTITLE_ID_HEFENBI_EXCHANGE = 0;
	public static final int SUBTITLE_ID_GIFT_EXCHANGE = 1;
	public static final int SUBTITLE_ID_LASTEST_NOTICE = 2;
	public static final int TITLE_TYPE_SURVEYTEST = 0;
	public static final int TITLE_TYPE_ACTIVITY = 1;
	public static final int TITLE_TYPE_NOTICE = 2;
	public static final int NOTIFY_TYPE_ACTIVITY = 0;
	public static final int NOTIFY_TYPE_SURVEY = 1;
	public static final int NOTIFY_TYPE_CHANGE = 2;
	/**
	 * Marker value -1, outside the 0-based id ranges above.
	 */
	public static final int DEFAULT = -1;
	
	
	/**
	 * These item ids overlap in value with the ITEM_ID_ME_ group below, so 0 can be either
	 * ITEM_ID_HEFENBI or ITEM_ID_ME_SURVEYTEST depending on which list the value came from.
	 */
	public static final int ITEM_ID_HEFENBI=0;
	public static final int ITEM_ID_REWARD_RECORD=1;
	public static final int ITEM_ID_MYAWARD=2;
	public static final int ITEM_ID_MYMSG=3;
	public static final int ITEM_ID_HOME_NEW_INTRO=4;
	public static final int ITEM_ID_HOME_ZHONGCE=5;
	public static final int ITEM_ID_HOME_ACTIVITY=6;
	public static final int ITEM_ID_HOME_SURVEY=7;
	
	public static final int ITEM_ID_ME_SURVEYTEST=0;
	public static final int ITEM_ID_ME_ACTIVITION=1;
	public static final int ITEM_ID_ME_EXP=2;
	public static final int ITEM_ID_ME_SUGGESTION=3;
	public static final int ITEM_ID_ME_RESET_PSW=4;
	public static final int ITEM_ID_ME_QUIT_LOGIN=5;
	public static final int ITEM_ID_ME_SETTING=6;
	public static final int ITEM_ID_ME_CONTACT_PHONE = 7;
	public static final int ITEM_ID_ME_ABOUT = 8;

	/**
	 * String.matches must match the whole string, so this is true only for one or more ASCII
	 * digits and nothing else. For example, "123" gives true, and "" or "12a" give false. A null
	 * argument throws.
	 */
	public static boolean isDigit(String strNum) {
		return strNum.matches("[0-9]{1,}");
	}

	/**
	 * Classifies an 11-digit number that starts with '1' by its first three digits and returns the
	 * label of the prefix table that holds them. For example, "13912345678" gives prefix 139,
	 * which is found only in mobileOperators, so the third loop returns its label. A null or
	 * wrongly shaped number, or a prefix in no table, gives the empty string.
	 */
	public static String queryMobileOperators(String mobileNum) {
		String mobileOperatorsString = "";
		if (mobileNum != null && mobileNum.length() == 11
				&& mobileNum.charAt(0) == '1') {
			try {
				// The length check above guarantees three characters here. A non-digit prefix such
				// as "1a2" throws NumberFormatException, which is logged and falls through to the
				// empty result.
				int index = Integer
						.valueOf(mobileNum.substring(0, 3));
				{
					final int[] mobileOperators = { 134, 135, 136, 137, 138,
							139, 147, 150, 151, 152, 157, 158, 159, 182, 183,
							184, 187, 188 };
					final int[] unicomOperators = { 130, 131, 132, 155, 156,
							185, 186 };
					final int[] telecomOperators = { 133, 153, 180, 181, 189 };
					// No prefix appears in more than one table, so the order of these three loops
					// does not change the result.
					for (int i = 0; i < telecomOperators.length; i++) {
						final int curId = telecomOperators[i];
						if (curId == index)
							return "电信";
					}
					for (int i = 0; i < unicomOperators.length; i++) {
						final int curId = unicomOperators[i];
						if (curId == index)
							return "联通";
					}
					for (int i = 0; i < mobileOperators.length; i++) {
						final int curId = mobileOperators[i];
						if (curId == index)
							return "移动";
					}
				}

			} catch (NumberFormatException e) {
				LogUtils.e("APPUtils", "NumberFormatException ");
			}
		}
		return mobileOperatorsString;
	}

	/**
	 * Shows url in imageView through imageLoader, with defaultResId as the placeholder (0 means no
	 * image). If the view, url or loader is missing, the view is reset to the placeholder, any
	 * load for url on it is stopped, and its tag is cleared. This keeps the view from still
	 * looking bound to an earlier request.
	 */
	public static void displayNetworkImage(ImageView imageView,
			IViewDrawableLoader imageLoader, int defaultResId, String url) {
		if (imageView == null || TextUtils.isEmpty(url)
				|| imageLoader == null) {
			if (imageView != null) {
				if (defaultResId == 0) {
					imageView.setImageDrawable(null);
				} else {
					imageView.setImageResource(defaultResId);
				}
				if (imageLoader != null) {
					imageLoader.stopFlingView(imageView, false, url);
				}
				// The tag is cleared while holding the view's monitor, so this write cannot
				// interleave with other code that also locks the view to change its tag.
				synchronized (imageView) {
					imageView.setTag(null);
				}
			}
			return;
		}

		// When isMyViewBitmap returns true, the running load is only stopped and the current image
		// kept. Otherwise the placeholder is shown first and a new load for url is started.
		if (!ViewImageLoader.isMyViewBitmap(imageView, url)) {
			if (defaultResId == 0) {
				imageView.setImageDrawable(null);
			} else {
				imageView.setImageResource(defaultResId);
			}
			if (imageLoader != null) {
				imageLoader.startImageLoader(imageView, url, null, true);
			}
		} else {
			imageLoader.stopFlingView(imageView, false, url);
		}
	}

	public static boolean isHttpUrl(String url) {
		if (null != url && url.startsWith(" ")) {
			url = url.trim();
		}
		return null != url
				&& (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Null input gives null. An empty array, or an array with no null entries, is returned as the
	 * same object. Otherwise the result is a new array with the nulls removed and the order kept;
	 * for example, {a, null, b} becomes a new length-2 array {a, b}.
	 */
	public static <T> T[] removeNullObjects(T[] object) {
		T[] newArray = null;
		if (object == null) {
			return null;
		} else if (object.length == 0) {
			return object;
		} else {
			boolean isContainNull = false;
			for (T t : object) {
				if (t == null) {
					isContainNull = true;
					break;
				}
			}
			if (isContainNull) {
				List<T> list = new ArrayList<T>();
				for (T t : object) {
					if (t != null) {
						list.add(t);
					}
				}
				// Array.newInstance uses the runtime component type, so a String[] input gives a
				// String[] and the unchecked cast holds. A generic new T[] cannot be written in
				// Java.
				newArray = (T[]) Array.newInstance(object.getClass()
						.getComponentType(), list.size());
				list.toArray(newArray);
				return newArray;
			} else {
				return object;
			}
		}
	}

	/**
	 * Unlike the array version, null input gives a new empty list. A list with no null entries is
	 * returned as the same object, so changing the result in that case also changes the caller's
	 * list.
	 */
	public static <T> List<T> removeNullObjects(List<T> object) {
		List<T> newArray = new ArrayList<T>();
		if (object == null) {
			return newArray;
		} else {
			boolean isContainNull = false;
			for (T t : object) {
				if (t == null) {
					isContainNull = true;
					break;
				}
			}
			if (isContainNull) {
				for (T t : object) {
					if (t != null) {
						newArray.add(t);
					}
				}
				return newArray;
			} else {
				return object;
			}
		}
	}

	/**
	 * Walks the view tree depth-first. Every ImageView found has its image set to resource 0 (no
	 * image) and its tag cleared. Other views are only descended into when they are ViewGroups,
	 * and their backgrounds are left alone.
	 */
	public static void recycleAllImageView(ViewGroup viewGroup) {
		if (viewGroup != null) {
			int childCount = viewGroup.getChildCount();
			for (int index = 0; index < childCount; index++) {
				View child = viewGroup.getChildAt(index);
				if (child instanceof ImageView) {
					((ImageView) child).setImageResource(0);
					child.setTag(null);
				} else if (child instanceof ViewGroup) {
					recycleAllImageView((ViewGroup) child);
				}
			}
		}
	}

	/**
	 * Clears the image and the tag only when the view shows a BitmapDrawable with a non-null
	 * bitmap. The bitmap is detached from the view here but not recycled.
	 */
	public static void recycleImage(View v) {
		if (v instanceof ImageView) {
			Drawable d = ((ImageView) v).getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bm = bd.getBitmap();
				if (bm != null) {
					v.setTag(null);
					((ImageView) v).setImageResource(0);
				}
			}
		}
	}

	/**
	 * Makes the same check on the background and detaches a bitmap background. Backgrounds of
	 * other drawable types stay set. v must not be null.
	 */
	public static void recycleBackgroundImage(View v) {
		Drawable d = v.getBackground();
		if (d != null && d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bm = bd.getBitmap();
			if (bm != null) {
				v.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Unlike the two methods above, this calls Bitmap.recycle. After this call the bitmap must not
	 * be drawn by any view that still holds the drawable.
	 */
	public static void recycleDrawable(Drawable d) {
		if (d != null && d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bm = bd.getBitmap();
			bm.recycle();
		}
	}

	/**
	 * The two lookaheads require at least one ASCII letter and one digit, and .{2,} requires a
	 * length of at least two. For example, "a1" passes, and "abc" and "123" fail. psw must not be
	 * null.
	 */
	public static boolean isPswValid(String psw) {
		String regionString="^(?=.*[a-zA-Z])(?=.*[\\d]).{2,}$";
		return psw.matches(regionString);
	}
	
	/**
	 * The first lookahead rejects strings made only of ASCII letters and digits, so at least one
	 * other character is required. For example, "abc123" fails and "abc12!" passes. psw must not
	 * be null.
	 */
	public static boolean isPasswordComplex(String psw) {
		String regionString="^(?![a-zA-Z0-9]+$)(?![^a-zA-Z/D]+$)(?![^0-9/D]+$).{1,}";
		return psw.matches(regionString);
	}

	/**
	 * Joins the model, "android" plus the release string, and the ROM version with '|', for
	 * example "ModelX|android4.4|BUILDID". The last part can be empty when neither ROM property is
	 * set.
	 */
	public static String getDeviceInfo() {
		String osModel = getDeviceModel();
		String osVersionSDKINT = getOSVersion();
		String osVersion = getRomVersion();
		return osModel + "|" + osVersionSDKINT
				+ "|" + osVersion;
	}

	public static int getOSVersionSDKINT() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getOSVersion(){
		return "android"+Build.VERSION.RELEASE;
	}

	// display id first, then mod version
	public static String getRomVersion() {
		// Stays empty when both properties are missing or empty. When both are set,
		// ro.build.display.id is assigned last and so replaces ro.modversion.
		String version = "";
		try {
			String modVersion = getSystemProperty("ro.modversion");
			String displayId = getSystemProperty("ro.build.display.id");
			if (modVersion != null && !modVersion.equals("")) {
				version = modVersion;
			}
			if (displayId != null && !displayId.equals("")) {
				version = displayId;
			}

		} catch (Exception e) {
			LogUtils.d("AppUtils", e.toString());
		}
		return version;
	}

	/**
	 * Calls the static get(String) method of android.os.SystemProperties through reflection. Any
	 * failure, such as a missing class or method, is logged and returns null, which getRomVersion
	 * treats as an unset property.
	 */
	public static String getSystemProperty(String propName) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", new Class[] { String.class });
			String tempVersion = (String) get
					.invoke(null, new Object[] { propName });
			return tempVersion;
		} catch (Exception ex) {
			LogUtils.d("AppUtils", ex.toString());
			return null;
		}
	}

	/**
	 * context must be an Activity, because it is cast without a check. The toast is posted through
	 * runOnUiThread so this method can be called off the UI thread. After that, the stored user
	 * data is cleared and LoginActivity is started in a new task before
	 * FcApplication.finishToLogin runs.
	 */
	public static void tokenExpire(Context context) {
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FcToast.showLongToast(activity,
						activity.getString(R.string.token_expire));
			}
		});

		cleanUserInfo(context);
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		FcApplication.finishToLogin();
	}

	/**
	 * Resets the stored login state but writes back the mobile number it just read, so only the
	 * token and the other profile fields are lost.
	 */
	public static void cleanUserInfo(Context context) {
		FcSharedPreference.removeToken(context);
		FcSharedPreference.saveUserInfo(context, -1,
				FcSharedPreference.getMobile(context), "", "", "", "", "", 0,
				"", 0, "", 0, 0,0,"" ,"", false, 1, "", 0, 0, "", "", -1, 0, 0,false);
		FcSharedPreference.setCanJoinTest(context, 0);
		// Project ids 2, 3 and 4 are the same range that requestTestList asks for. The survey ids
		// for the WIFI and ZhongCe tests go back to -1, the value requestTestList replaces.
		FcSharedPreference.setTestStatust(context, 2, 0, 0);
		FcSharedPreference.setTestStatust(context, 3, 0, 0);
		FcSharedPreference.setTestStatust(context, 4, 0, 0);
		FcSharedPreference.setWIFITestID(context, -1);
		FcSharedPreference.setZhongCeTestID(context, -1);
		FcSharedPreference.set4gOver(context, false);
	}

	/**
	 * Keeps only the name=value part of the last Set-Cookie header by cutting at the first ';'.
	 * For example, "sid=abc; Path=/" is stored as "sid=abc", and "sid=abc" with no ';' is stored
	 * whole. Nothing is stored when the response or the header is missing.
	 */
	public static void setCookie(Context context, HttpResponse response) {
		if (response != null) {
			Header cookieHeader = response.getLastHeader("Set-Cookie");
			if (cookieHeader != null) {
				String cookie = cookieHeader.getValue();
				int index = cookie.indexOf(";");
				if (index == -1) {
					FcSharedPreference.setCookie(context, cookie);
				} else {
					FcSharedPreference.setCookie(context,
							cookie.substring(0, index));
				}
			}
		}
	}

	/**
	 * Downloads imgUrl through DataLoaderUtils and decodes the raw stream inside doParse, so
	 * readData, onSuccess and onFail are left empty. The response cookie is stored on the way.
	 */
	public static void getBitmapAndSet(final Context context,
			final ImageView imageView, String imgUrl) {
		DataLoaderUtils.loadUrl(context, imgUrl,
				new BaseJsonDataParser(context) {

					@Override
					public void doParse(String url, HttpResponse response,
							InputStream stream, String contentType) {
						final Bitmap bitmap = BitmapFactory.decodeStream(stream);
						setCookie(context, response);

						// The bitmap reaches the view only when context is an Activity, and it is
						// set on the UI thread. For any other kind of context the decoded bitmap
						// is dropped.
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
						}
					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						return null;
					}

					@Override
					protected void onFail(int resultCode, String message) {

					}

					@Override
					protected void onSuccess(Object data) {

					}
				}, true);
	}

	/**
	 * The local logout happens first: user data is cleared, FcApplication.exitApp runs and
	 * LoginActivity is opened in a new task. The userLogout request with the stored mobile number
	 * is sent only after that, so the device is logged out whatever the server replies. The
	 * parser's callbacks take no action on the reply.
	 */
	public static void logoutThisApp(final Activity activity) {
		String mobile = FcSharedPreference.getMobile(activity);
		JSONObject js = new JSONObject();
		try {
			js.put("mobile", mobile);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		StringEntity se = null;
		try {
			se = new StringEntity(js.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Do clean work
		AppUtils.cleanUserInfo(activity);
		FcApplication.exitApp();
		// Turn to Login state
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// The body is the JSON {"mobile": ...} built above. If building it failed, se is still
		// null at this point.
		DataLoaderUtils.loadUrl(activity, "userLogout", se,
				new BaseJsonDataParser(activity) {

					@Override
					protected Object readData(JsonObjectReader reader) {
						UserLogoutResp dummyResp = new UserLogoutResp();
						try {
							reader.readObject(dummyResp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return dummyResp;
					}

					@Override
					protected void onSuccess(Object data) {
						UserLogoutResp resp = (UserLogoutResp) data;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}

					@Override
					protected void onFail(int resultCode, String message) {
						
					}
					
					@Override
					protected void onNetworkUnavailable() {
						super.onNetworkUnavailable();
						
					}
				});
	}
	
	/**
	 * Sends the stored mobile together with hfb and action to updateHfb. The reply is read into
	 * the single BaseResp created above. Success has no effect, and a failure shows the server's
	 * message as a short toast.
	 */
	public static void updateHFB(final Activity activity, int hfb, int action){
		String userName = FcSharedPreference.getMobile(activity);
		StringEntity stringEntity = null;
		final BaseResp resp = new BaseResp();
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", userName);
			js.put("action", action);
			js.put("hfb", hfb);
			stringEntity = new StringEntity(js.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(activity, "updateHfb", stringEntity,
				new BaseJsonDataParser(activity) {

					@Override
					protected Object readData(JsonObjectReader reader) {
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						
					}

					@Override
					protected void onFail(int resultCode, String message) {
						FcToast.showShortToast(activity, message);
						
					}
				});
		
	}
	/**
	 * Looks only at the default active network and checks isAvailable. Unlike getActiveNetworkInfo
	 * below, it does not consider the preferred network type.
	 */
	public static boolean isNetWorkEnabled(Context context){
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null && info.isAvailable())
			return true;
		else 
			return false;
	}

	/**
	 * Builds the H5WapActivity launch intent with FcBrowserDecorator as its decorator and starts
	 * it from the given context as is.
	 */
	public static void openWebView(Context context, String url){
		Intent intent = H5WapActivity.getLaunchMeIntent(context, url, FcBrowserDecorator.class, null);
		context.startActivity(intent);
	}
	
	/**
	 * Switches tabs only when this activity's parent is a TabBrowserActivity whose tab factory is
	 * a MainTabFactory. In any other setup nothing happens. Any exception thrown while switching
	 * is printed and swallowed.
	 */
	public static void gotoHomeTab(Activity activity, int homeTabIndex) {
		try {
			Activity homeActivity = activity.getParent();
			if (homeActivity != null
					&& homeActivity instanceof TabBrowserActivity) {
				if (((TabBrowserActivity) homeActivity)
						.getTabCreateFactory() instanceof MainTabFactory) {
					((TabBrowserActivity) homeActivity).getTabHost()
							.setCurrentTab(homeTabIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by the first successful getVersionName call and reused by every later call for the life
	 * of the process. If the package lookup fails, it stays null and the lookup runs again on the
	 * next call.
	 */
	private static String cachedVersionName;
	public static String getVersionName(Context context) {

		if (cachedVersionName == null) {

			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo;
			try {
				packinfo = pm.getPackageInfo(context.getPackageName(), 0);

				if (packinfo != null) {
					cachedVersionName = packinfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return cachedVersionName;
	}
	
	
	/**
	 * Returns the channel stored in preferences. On first use it reads the manifest meta-data
	 * value and saves it. A missing meta-data bundle or key throws inside the try, so the result
	 * is empty and nothing is saved, and the lookup repeats on the next call. The method never
	 * returns null.
	 */
	public static String getChannel(Context context){
		String channel=FcSharedPreference.getChannel(context);
		if(TextUtils.isEmpty(channel)){
			try{
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
				Object value_y = info.metaData.get("UMENG_CHANNEL");  
				channel=value_y.toString();
				FcSharedPreference.setChannel(context, channel);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(channel==null)
				channel="";
		}
		return channel;
	}
	
	
	/**
	 * 格式化json
	 */
	public static String formatJson(String json){
		// Pretty-prints the JSON with JSON_INDENT spaces. Returns null for null or empty input,
		// for input whose first character is neither '{' nor '[' (leading whitespace included),
		// and for input that fails to parse.
		String formatJson = null;
		if(json != null && json.length()!=0){
			try {
				if(json.startsWith("{")){
					formatJson = new JSONObject(json).toString(JSON_INDENT);
				}else if(json.startsWith("[")){
					formatJson = new JSONArray(json).toString(JSON_INDENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return formatJson;
	}

	/**
	 * Follows getParent upward and returns the outermost activity. For example, a tab's child
	 * activity returns the activity hosting the tabs, and an activity with no parent returns
	 * itself. Null input returns null.
	 */
	public static Activity getRootActivity(Activity remainActivity){
		Activity curActivity = remainActivity;
		Activity parentTmp;
		while(curActivity!=null){
			parentTmp = curActivity.getParent();
			if(parentTmp==null)
				return curActivity;
			curActivity = parentTmp;
		}
		return curActivity;
	}
	/**
	 * Reports whether the GPS provider is enabled in the device settings. It says nothing about
	 * whether a location fix is available.
	 */
	public static boolean isGpsOpen(Context mContext) {
	    LocationManager alm = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
	        return true;
	    }
	    return false;
	}
	public static void openGpsSetting() {
	}

	/**
	 * Maps the network chosen by getActiveNetworkInfo onto the NETWORK_CLASS_ constants. Wi-Fi is
	 * detected by type, and any other network is classified by its subtype. The literal cases
	 * stand for the constants named in their trailing comments.
	 */
	public static int getCurrentNetworkClass(Context context) {

		NetworkInfo networkInfo = getActiveNetworkInfo(context
				.getApplicationContext());
		if (networkInfo == null) {
			return AppUtils.NETWORK_CLASS_NONE;
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return AppUtils.NETWORK_CLASS_WIFI;
		}

		int netWorkType = networkInfo.getSubtype();

		switch (netWorkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:

		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:

		case 11: // TelephonyManager.NETWORK_TYPE_IDEN
			return AppUtils.NETWORK_CLASS_2_G;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
		case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
		case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
			return AppUtils.NETWORK_CLASS_3_G;

		case TelephonyManager.NETWORK_TYPE_LTE:
			return AppUtils.NETWORK_CLASS_4_G;

		// Every subtype not listed above, including unknown ones and non-mobile types whose
		// subtype is 0, is counted as 4G.
		default:

			return AppUtils.NETWORK_CLASS_4_G;

		}

	}

	/**
	 * 获取当前正在使用的网络
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// Prefers a connected network whose type equals the system's network preference, and falls
		// back to ConnectivityManager.getActiveNetworkInfo when none matches. Any exception is
		// logged and gives null, which getCurrentNetworkClass treats as no network.
		NetworkInfo activeNetworkInfo = null;
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			int networkPreference = conn.getNetworkPreference();

			NetworkInfo[] all = conn.getAllNetworkInfo();
			if (all != null) {
				for (NetworkInfo networkInfo : all) {
					if (networkInfo.getType() == networkPreference
							&& networkInfo.isConnected()) {
						activeNetworkInfo = networkInfo;
						break;
					}
				}
			}

			if (activeNetworkInfo == null) {
				activeNetworkInfo = conn.getActiveNetworkInfo();

			}

			LogUtils.v(TAG, "getActiveNetworkInfo: " + activeNetworkInfo);
		} catch (Exception e) {
			LogUtils.e(TAG, "getActiveNetworkInfo fail,reason=" + e);
			activeNetworkInfo = null;
		}
		return activeNetworkInfo;
	}
	/*
	 *仅保留阿拉伯数字
	 */
	public static String filterUnNumber (String normalstr)
	{		
		// Removes every character outside 0-9. For example, "+86 138-0000" becomes "861380000".
		// The trim has nothing left to remove after that. A null argument throws.
		Pattern p=Pattern.compile("[^0-9]");		
		java.util.regex.Matcher matcher=p.matcher(normalstr);		
		normalstr=matcher.replaceAll("").trim();		
		return normalstr;
	}
	
	/**
	 * This overload passes -1 as the button string id, which makes the next overload use the
	 * default R.string.sure text.
	 */
	public static void showExperienceAwardDialog(Activity activity, String message,String keyMsg,String otherMsg)
	{
		showExperienceAwardDialog(activity, message, keyMsg, otherMsg, -1);
	}
	public static void showExperienceAwardDialog(Activity activity,
			String message, String keyMsg, String otherMsg, int btnStringId) {
		showExperienceAwardDialog(
				activity,
				message,
				keyMsg,
				otherMsg,
				btnStringId == -1 ? activity.getString(R.string.sure)
						: activity.getString(btnStringId));
	}

	/**
	 * Shows a single-button HintsDialog whose hint is keyMsg followed by otherMsg. Pressing the
	 * button dismisses the dialog and finishes the activity. keyMsg must not be null, because its
	 * length positions the colour span.
	 */
	public static void showExperienceAwardDialog(final Activity activity,
			String message, String keyMsg, String otherMsg, String btnString) {

		SpannableStringBuilder builder = new SpannableStringBuilder(keyMsg+otherMsg);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(activity
				.getResources().getColor(R.color.zc_pink));
		// The colour span runs from keyMsg.length() to the end, so only otherMsg is coloured. For
		// example, keyMsg "5" and otherMsg " points" colour " points". SPAN_EXCLUSIVE_INCLUSIVE
		// also extends the colour to text later appended at the end.
		builder.setSpan(redSpan, keyMsg.length(),(keyMsg+otherMsg).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		final HintsDialog dialog = new HintsDialog(activity,HintsDialog.STYLE_SINGLE_BUTTON,message,keyMsg+otherMsg);
		dialog.setHintsSpannableStringBuilder(builder);
		dialog.setButton(new BaseDialog.ButtonListener() {

			@Override
			public void OnPositiveButtonClickListener(String btnString) {
				dialog.dismiss();
				activity.finish();
			}
		}, btnString);
		dialog.show();
	}
	
	/**
	 * Shows a fixed single-button notice. No click listener is set here, so pressing the button
	 * does only what HintsDialog does by default.
	 */
	public static void showUnlockDialog(Context context){
		HintsDialog dialog = new HintsDialog(context,HintsDialog.STYLE_SINGLE_BUTTON,"提示","请按顺序完成并解锁后续活动");
		dialog.setpositive("确认");
		dialog.show();		
	}
	

	
	/**
	 * 设置测试通用的状态标志
	 */
	public static void setStatusTv(Context context,TextView tv,int status) {
		
		// Only status 1 counts as finished. Every other value, including 0 and -1, shows the
		// unfinished text and colour.
		if(status==1){
			tv.setText("已完成");
			tv.setBackgroundColor(context.getResources().getColor(R.color.status_tag_finish));
		}else{
			tv.setText("未完成");
			tv.setBackgroundColor(context.getResources().getColor(R.color.status_tag_unstart));
		}
	}
	
	/**
	 * Posts the device id from getIMEI and the stored mobile to mobileJoinTestCheck, and saves
	 * is_join with setCanJoinTest. Failures are ignored.
	 */
	public static void getCanJoinTestRequest(final Context context) {
		StringEntity stringEntity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("imei", getIMEI(context));
			js.put("mobile", FcSharedPreference.getMobile(context));
			stringEntity = new StringEntity(js.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context,
				"mobileJoinTestCheck", stringEntity,
				new BaseJsonDataParser(context) {

					@Override
					protected Object readData(JsonObjectReader reader) {
						MobileJoinTestCheckResp resp = new MobileJoinTestCheckResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						MobileJoinTestCheckResp resp = (MobileJoinTestCheckResp) data;
						// A negative is_join leaves the stored value as it was. cleanUserInfo
						// resets that value to 0.
						if (resp.is_join > -1) {
							FcSharedPreference.setCanJoinTest(context,
									resp.is_join);
							LogUtils.kk("MOBILE_JOIN_TEST_CHECK resp.is_join "
									+ resp.is_join);
						}
					}

					@Override
					protected void onFail(int resultCode, String message) {
					}
				});
	}

	/**
	 * Returns a device id that is cached under the "imei" preference key. On the first call it
	 * tries the telephony device id, then the Wi-Fi MAC without colons, and then a random UUID.
	 * Whichever value is chosen is saved, so later calls return it even if the hardware ids become
	 * readable or change.
	 */
	public static String getIMEI(Context context){
		String id = FcSharedPreference.getString(context,
				"imei");
		if (TextUtils.isEmpty(id)) {
			id ="";
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = telephonyManager.getDeviceId();
				// The MAC is also used when the device id contains a run of ten zeros. Any
				// exception in this block, including one from getMAC, is printed and leaves id as
				// it was at that point.
				if (TextUtils.isEmpty(id) || id.contains("0000000000")) {
					id = getMAC(context).replace(":", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A UUID is used only as the last fallback. Once saved, it makes the id stable across
			// calls, but it is lost if the preference is cleared.
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
		
			FcSharedPreference.setString(context, "imei",
					id);
		}
		return id;
	}
	
	/**
	 * Returns the MAC address from the current Wi-Fi connection info exactly as WifiManager
	 * reports it. getIMEI removes the colons, turning "aa:bb:cc:dd:ee:ff" into "aabbccddeeff".
	 */
	public static String getMAC(Context context) {  
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        return info.getMacAddress();  
    }
	
	/**
	 * Cancelable by default. The overload below shows what passing false changes.
	 */
	public static void showCanNotJoinTestDialog(Context context, int type) {
		showCanNotJoinTestDialog(context, type, true);
	}

	/**
	 * @param type
	 *            1:手机号已参测,2:设备已参测
	 */
	public static void showCanNotJoinTestDialog(final Context context,
			int type, boolean cancelable) {
		// Any type other than 1 or 2 shows an empty message. When cancelable is false, the button
		// only dismisses the dialog, and the dismiss listener then finishes the activity. Any
		// dismissal, by the button or otherwise, therefore closes the screen, and context must be
		// an Activity in that case.
		String msg = "";
		if (type == 1) {
			msg = context.getString(R.string.phoneNum_has_join);

		} else if (type == 2) {
			msg = context.getString(R.string.device_has_join);
		}
		final HintsDialog dialog = new HintsDialog(context,
				HintsDialog.STYLE_SINGLE_BUTTON, "提示", msg);
		dialog.setpositive("确认");
		if (!cancelable) {
			dialog.setButton(new BaseDialog.ButtonListener() {

				@Override
				public void OnPositiveButtonClickListener(String btnString) {
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity) context).finish();
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Fetches the per-project join status for the stored mobile. Projects missing from the reply
	 * keep their previously stored status, and failures are ignored.
	 */
	public static void getUserTestStatusRequest(final Context context) {
		StringEntity stringEntity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", FcSharedPreference.getMobile(context));
			stringEntity = new StringEntity(js.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		DataLoaderUtils.loadUrl(context,
				"queryUserTestStatus", stringEntity,
				new BaseJsonDataParser(context) {
					@Override
					protected Object readData(JsonObjectReader reader) {
						QueryUserStatusResp resp = new QueryUserStatusResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						QueryUserStatusResp resp = (QueryUserStatusResp) data;

						StatusInfo[] list = resp.join_info_list;
						if (list != null && list.length > 0) {
							// Each entry is stored by project_id together with its zc_id and
							// status. A project that appears twice keeps the values of the later
							// entry.
							for (int i = 0; i < resp.join_info_list.length; i++) {
								FcSharedPreference.setTestStatust(context,
										list[i].project_id, list[i].zc_id,
										list[i].status);
								LogUtils.kk("QUERY_USER_TEST_STATUS project_id "
										+ list[i].project_id + " status "
										+ list[i].status);
							}
						}
						
					}

					@Override
					protected void onFail(int resultCode, String message) {
					}
				});

	}

	/**
	 * Sends an empty body to queryExpList. For each experience item id it stores award_exp and
	 * award_hfb joined by a comma; for example, 10 and 5 are stored as "10,5". Failures are only
	 * logged.
	 */
	public static void queryExpList(final Context context) {

		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity("");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils
				.loadUrl(context, "queryExpList", stringEntity,
						new BaseJsonDataParser(context) {
							@Override
							protected void onFail(int resultCode, String message) {
								LogUtils.e(getClass().getSimpleName(),
										"queryExpList error " + message);
							}

							@Override
							protected Object readData(JsonObjectReader reader) {
								QueryExpListResp resp = new QueryExpListResp();
								try {
									reader.readObject(resp);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return resp;
							}

							@Override
							protected void onSuccess(Object data) {
								QueryExpListResp resp = (QueryExpListResp) data;
								ExpInfo[] exp_list = resp.exp_list;
								if (exp_list != null && exp_list.length > 0) {
									for(int i=0;i<exp_list.length;i++){
										FcSharedPreference.setAwardList(context,exp_list[i].id, (exp_list[i].award_exp+","+exp_list[i].award_hfb));
									}
								}
							}
						});
	}

	/**
	 * Only the first message in the reply is used. callback is called only when a notice view is
	 * actually shown, so callers must not rely on it being called. Failures are ignored.
	 */
	public static void getPushMsg(final Activity activity, final TopNoticeMsgViewCallback callback) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity("");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(activity, "pushMessage",
				stringEntity, new BaseJsonDataParser(activity) {

					@Override
					protected void onFail(int resultCode, String message) {
					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						PushMessageResp resp = new PushMessageResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						PushMessageResp resp = (PushMessageResp) data;
						if (resp.message_list != null
								&& resp.message_list.length > 0) {
							MessageInfo msgInfo = resp.message_list[0];
							if (msgInfo != null) {
								// The notice is shown only while the current time is before
								// end_time, as converted by TimeUtils.transferToLong, and only
								// when the content is non-empty.
								if(System.currentTimeMillis()<TimeUtils.transferToLong(msgInfo.end_time)){
									if (!TextUtils.isEmpty(msgInfo.content)) {
										TopNoticeMsgView view = showTopNoticeMsg(
												activity, msgInfo);
										callback.callback(view);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Receives the notice view that getPushMsg creates. It is called only when a notice was
	 * attached to the activity.
	 */
	public interface TopNoticeMsgViewCallback {
		public void callback(TopNoticeMsgView topNoticeMsgView);
	}

	/**
	 * Creates the notice view, fills it from msgInfo and attaches it to the activity before
	 * returning it. This method does not fetch anything or check end_time.
	 */
	public static TopNoticeMsgView showTopNoticeMsg(Activity activity,
			MessageInfo msgInfo) {

		final TopNoticeMsgView view = new TopNoticeMsgView(activity);
		view.setMsg(msgInfo);
		view.attachToActivity(activity);
		return view;
	}
	
	/**
	 * True only when the stored flag equals exactly 1. Any other value counts as a normal account.
	 */
	public static boolean isBlackAccount(Context context){
		return FcSharedPreference.getIsBlack(context)==1;
	}
	
	public static void showBlackAccountToast(Context context){
		FcToast.showLongToast(context, "抱歉，参与人数已达上限，谢谢您的支持！");
	}
	
	
	/**
	 * This overload passes 0 for isSPPwd, which requests a plain verification code.
	 */
	public static void getSmsValidCode(final Context context,String loginMobile,final EditText inputCode,final View timeCountBtn){
		getSmsValidCode(context, loginMobile, inputCode, timeCountBtn, 0);
	}
	/**
	 * 获取验证码请求函数
	 *  @param isSPPwd 短信密码（1：用户找回密码1操作；其他的都是获取验证码）
	 */
	public static void getSmsValidCode(final Context context,String loginMobile,final EditText inputCode,final View timeCountBtn,int isSPPwd){
		// No request is sent when isMobileNumberValid returns a non-empty message; that message is
		// shown as a toast instead. timeCountBtn must be a RoundTextView, because the success and
		// failure paths both cast it.
		String errString = AccountManager.isMobileNumberValid(loginMobile);
		JSONObject js = new JSONObject();
		if (errString.equals("")) {
			StringEntity stringEntity = null;
			try {
				// is_sms_pwd is sent only for the value 1. Any other value leaves the key out,
				// which gives the plain code request.
				if(isSPPwd==1){
					js.put("is_sms_pwd", isSPPwd);
				}
				js.put("mobile", loginMobile);
				stringEntity = new StringEntity(js.toString());
			} catch (UnsupportedEncodingException | JSONException e1) {
				e1.printStackTrace();
			}
			DataLoaderUtils.loadUrl(context,
					"getSmsValidCode", stringEntity,
					new BaseJsonDataParser(context) {
						@Override
						protected Object readData(JsonObjectReader reader) {
							GetSmsValidCodeResp resp = new GetSmsValidCodeResp();
							try {
								reader.readObject(resp);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return resp;
						}

						@Override
						protected void onSuccess(Object data) {
							GetSmsValidCodeResp resp = (GetSmsValidCodeResp) data;
							// The returned valid_code is written straight into the input field. A
							// countdown of 60000 ms with a tick every 1000 ms, that is 60
							// one-second ticks, then starts on the button.
							inputCode.setText(resp.valid_code);
							TimeCountUtil tcu = new TimeCountUtil(
									60000L,
									1000L, context,
									(RoundTextView) timeCountBtn);
							tcu.start();
						}

						@Override
						protected void onFail(int resultCode, String message) {
							// Code 1028 disables the button and greys it out without starting a
							// countdown. Code 1033 shows the message and starts a new 60-second
							// countdown. Any other code only shows the message.
							if (resultCode == 1028) {
								FcToast.showLongToast(
										context,
										context.getString(R.string.msg_code_overflow));
								timeCountBtn.setEnabled(false);
								((RoundTextView) timeCountBtn)
										.setBackground_fillcolor(context
												.getResources().getColor(
														R.color.common_gray_bg));
							}else if(resultCode == 1033){// reset the time count
								FcToast.showShortToast(context, message);
								TimeCountUtil tcu = new TimeCountUtil(60000L,
										1000L, context,
										(RoundTextView) timeCountBtn);
								tcu.start();
							} else {
								FcToast.showShortToast(context, message);
							}
						}
					});
			// This toast appears as soon as the request is handed to loadUrl, before any reply
			// arrives.
			if(isSPPwd==1){
				FcToast.showShortToast(context, "获取密码中");
			}else{
				FcToast.showShortToast(context, "获取短信中");
			}
		} else {
			FcToast.showShortToast(context, errString);
		}
	}
	
	
	/**
	 * Asks checkVersionUpdate with an empty body. An UpdateDialog is shown only when is_newest is
	 * 0 and version_info is present. Failures are ignored.
	 */
	public static void requestUpdateInfo(final Context context) {
		StringEntity entity = null;
		try {
			entity = new StringEntity("");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, "checkVersionUpdate",
				entity, new BaseJsonDataParser(context) {
					@Override
					protected void onSuccess(Object data) {
						CheckVersionUpdateResp checkVersionUpdateResp = (CheckVersionUpdateResp) data;
						if (checkVersionUpdateResp.is_newest == 0
								&& checkVersionUpdateResp.version_info != null) {
							VersionInfo versionInfo = checkVersionUpdateResp.version_info;
							UpdateDialog updateDialog = new UpdateDialog(context);
							updateDialog.setUpdateUrl(versionInfo.download_url);
							updateDialog.setUpdateVersion(versionInfo.version_num);
							// is_force 0 makes the dialog cancelable. Any other value makes it
							// non-cancelable.
							updateDialog
									.setCancelable(versionInfo.is_force == 0);
							updateDialog
									.setUpdateContent(versionInfo.version_content);
							updateDialog.show();
						}
					}

					@Override
					protected void onFail(int resultCode, String message) {

					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						CheckVersionUpdateResp resp = new CheckVersionUpdateResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;

					}
				});
		
	
	}
	
	/**
	 * 查询测试项目列表，结果保存在SharedPreference中
	 */
	public static void requestTestList(final Context context) {
		// The body lists project ids 2, 3 and 4 as
		// {"project_ids":[{"project_id":2},{"project_id":3},{"project_id":4}]}.
		BaseStringEntity stringEntity = null;
		try {
			final JSONObject js = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 2; i < 5; i++) {
				JSONObject json = new JSONObject();
				json.put("project_id", i);
				array.put(json);
			}
			js.put("project_ids", array);
			stringEntity = new BaseStringEntity(js.toString());
		} catch (UnsupportedEncodingException | JSONException e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, "querySurveyList",
				stringEntity, new BaseJsonDataParser(context) {
					@Override
					protected Object readData(JsonObjectReader reader) {
						QuerySurveyListResp resp = new QuerySurveyListResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						QuerySurveyListResp resp = (QuerySurveyListResp) data;
						if (resp.survey_list != null
								&& resp.survey_list.length > 0) {
							for (int i = 0; i < resp.survey_list.length; i++) {
								// Only projects 2 and 4 are stored, and project 3 entries are
								// skipped. The survey id is always saved. The award text and join
								// count are saved only when reward_remark is non-empty, so a blank
								// remark keeps the older award values.
								if (resp.survey_list[i].project_id == 2) {
									FcSharedPreference.setZhongCeTestID(
											context, resp.survey_list[i].id);
									if (!TextUtils
											.isEmpty(resp.survey_list[i].reward_remark)) {
										FcSharedPreference.setZhongCeAwardDesc(context,resp.survey_list[i].reward_remark);
										FcSharedPreference.setZhongCeApplyCount(context,resp.survey_list[i].join_count);
									}
								} else if (resp.survey_list[i].project_id == 4) {
									FcSharedPreference.setWIFITestID(context,
											resp.survey_list[i].id);
									if (!TextUtils
											.isEmpty(resp.survey_list[i].reward_remark)) {
										FcSharedPreference.setWIFIAwardDesc(context,resp.survey_list[i].reward_remark);
										FcSharedPreference.setWIFIApplyCount(context,resp.survey_list[i].join_count);
									}
								}
							}
						}
					}

					@Override
					protected void onFail(int resultCode, String message) {
					}

				});
	};
	
	/**
	 * Shows a fixed short toast. There is nothing else to this method.
	 */
	public static void developing(Context context){
		FcToast.showShortToast(context, "此版块建设中，敬请期待");
	}
	
	/*---share---*/
	
	/**
	 * 获取分享文案并保存
	 */
	public static void getShareInfo(final Context context) {
		// The share fields are saved only when the reply's title is non-empty, so a blank reply
		// keeps the previous share texts. Description, URL and image are stored exactly as
		// received, even when they are empty.
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity("");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, "getShareInfo",
				stringEntity, new BaseJsonDataParser(context) {
					@Override
					protected void onFail(int resultCode, String message) {
						LogUtils.e(getClass().getSimpleName(),
								"getShareInfo error " + message);
					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						GetShareInfoResp resp = new GetShareInfoResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						GetShareInfoResp resp = (GetShareInfoResp) data;
						if (!TextUtils.isEmpty(resp.title)) {
							FcSharedPreference.setShareTitle(context,resp.title);
							FcSharedPreference.setShareDescription(context,resp.description);
							FcSharedPreference.setShareUrl(context,resp.share_url);
							FcSharedPreference.setShareImg(context,resp.share_img);
						}
					}
				});
	}

	/**
	 * 提交分享结果
	 */
	public static void shareResult(final Context context, int target, int status) {
		// Reports a share outcome using the stored mobile and the share URL saved by getShareInfo.
		// target and status are sent unchanged, and the reply is only logged.
		StringEntity stringEntity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", FcSharedPreference.getMobile(context));
			js.put("url", FcSharedPreference.getShareUrl(context));
			js.put("status", status);
			js.put("target", target);
			stringEntity = new StringEntity(js.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, "shareResult",
				stringEntity, new BaseJsonDataParser(context) {
					@Override
					protected void onFail(int resultCode, String message) {
						LogUtils.e(getClass().getSimpleName(),
								"shareResult error " + message);
					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						BaseResp resp = new BaseResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						BaseResp resp = (BaseResp) data;
						LogUtils.i(getClass().getSimpleName(),
								"shareResult onSuccess " + resp.result_msg);
					}
				});
	}

	/**
	 * Asks popUpInformation for the stored mobile. When first_content is non-empty, it sets the
	 * show-new-task flag for that mobile to false and then shows NewTaskDialog with both texts and
	 * the image URL. An empty first_content shows nothing and leaves the flag unchanged.
	 */
	public static void getPopUpInformation(final Context context){
		StringEntity stringEntity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", FcSharedPreference.getMobile(context));
			stringEntity = new StringEntity(js.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, "popUpInformation",
				stringEntity, new BaseJsonDataParser(context) {
					@Override
					protected void onFail(int resultCode, String message) {
						LogUtils.e("king",
								"getPopUpInformation error " + message);
					}

					@Override
					protected Object readData(JsonObjectReader reader) {
						PopUpInformationResp resp = new PopUpInformationResp();
						try {
							reader.readObject(resp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resp;
					}

					@Override
					protected void onSuccess(Object data) {
						PopUpInformationResp resp = (PopUpInformationResp) data;
						if(!TextUtils.isEmpty(resp.first_content)){
							FcSharedPreference.setShowNewTaskDialog(context,FcSharedPreference.getMobile(context),false);
							NewTaskDialog dialog = new NewTaskDialog(context, resp.first_content, resp.second_content, resp.img_url);
							dialog.show();
						}
						
					}
				});
	
	}
}
