/*
 * Static helpers that read device, SIM, locale, network and package details from Android system
 * services and Build, plus a few that change the current window or screen state. No state is kept,
 * so each call fetches what it needs again. The package lookups return null and the SIM lookups
 * fall back to fixed defaults instead of throwing. The MCC and MNC helpers share one private SIM
 * operator lookup, and the two screen-size methods share one metrics reader.
 */
package com.obnerel.commonsurport.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.obnerel.commonsurport.MLog;

import java.util.Locale;

public class PhoneParams {

	private final static String TAG = "UtilHelper";

	public static String getPhoneFirmVersion() {
		// RELEASE is the user-visible version text, trimmed here, while the _int variant below
		// gives the API level instead.
		return Build.VERSION.RELEASE.trim();
	}

	public static int getPhoneFirmVersion_int() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAppSelfVersionCode(Context context) {
		String packageName = context.getPackageName();
		String version = null;
		PackageInfo packageinfo;
		try {
			// GET_INSTRUMENTATION adds instrumentation data to the result, but only versionCode is
			// read here.
			packageinfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_INSTRUMENTATION);
			// null is returned only when the package lookup fails.
			version = "" + packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}

		return version;
	}

	public static String getAppSelfVersionName(Context context) {
		String packageName = context.getPackageName();
		String version = null;
		PackageInfo packageinfo;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_INSTRUMENTATION);
			// String concatenation turns a missing versionName into the text "null", so only a
			// failed package lookup yields a real null.
			version = "" + packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}

		return version;
	}

	public static String getDeviceType(Context context) {
		String deviceType = null;
		TelephonyManager telephonyMng = null;
		telephonyMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telephonyMng.getPhoneType();
		if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
			deviceType = "CDMA";
		} else if (TelephonyManager.PHONE_TYPE_GSM == phoneType) {
			deviceType = "GSM";
		} else if (TelephonyManager.PHONE_TYPE_SIP == phoneType) {
			deviceType = "SIP";
		} else {
			// Types not listed above are returned as their numeric constant in text form.
			deviceType = "" + phoneType;
		}
		return deviceType;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	// 获取手机IMEI
	public static String getIMEI(Context context) {
		MLog.i(TAG, ":getIMEI()");
		// Reading the device ID needs the READ_PHONE_STATE permission, and the telephony service
		// is looked up again on each call.
		TelephonyManager telMg = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telMg.getDeviceId();
	}

	public static int getScreenWidth(Activity context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Activity context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills in the metrics of the activity's default display, so width and height come back in
		// pixels.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getPhoneDensity(Context context) {
		// densityDpi is read from a fresh DisplayMetrics of the window service's default display,
		// so any Context works here, unlike the Activity-based size methods.
		WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	public static String getTelphoneScreenFromSys(Context context) {
		Configuration myConfig = context.getResources().getConfiguration();
		String screen = "normal";
		// Only the large and small size classes change the result. Normal, undefined and every
		// other class, xlarge included, give "normal".
		if ((myConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) // c_large
			screen = "large";
		else if ((myConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) // c_small
			screen = "small";
		else if ((myConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)// c_normal
			screen = "normal";
		else if ((myConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)// c_unknown
			screen = "normal";
		else
			screen = "normal";
		return screen;
	}

	public static String getTelMCCFromSIM(Context context) {

		String mcc = null;
		String operator = getTelOperatorFromSIM(context);
		// The operator string begins with the three-digit MCC, so "31026" gives "310". With no
		// ready SIM, or a string shorter than three characters, the fixed "460" is returned
		// instead.
		if (operator != null && operator.length() >= 3) {
			mcc = operator.substring(0, 3);
		} else {
			mcc = "460";
		}
		return mcc;
	}

	public static String getTelMNCFromSIM(Context context) {
		String mnc = null;
		String operator = getTelOperatorFromSIM(context);
		if (operator != null && operator.length() >= 3) {
			// Everything after the MCC is the MNC; a three-character operator gives "".
			mnc = operator.substring(3, operator.length());
		} else {
			// Uses the same rule as the MCC helper and returns "00" when no operator string of at
			// least three characters is available.
			mnc = "00";
		}
		return mnc;
	}

	private static String getTelOperatorFromSIM(Context context) {
		String operator = null;
		TelephonyManager telephoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The operator is read only while the SIM reports SIM_STATE_READY. In any other state this
		// returns null and the callers use their defaults.
		if (telephoneManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			operator = telephoneManager.getSimOperator();
		}
		return operator;
	}

	public static String getPhoneLanguage(Context context) {
		String language = "en";
		String localeLanguage = Locale.getDefault().getLanguage();
		// The locale language "zh" maps to "cn", and every other language, English included, maps
		// to "en".
		if (localeLanguage.equals("zh")) {
			language = "cn";
		} else if (localeLanguage.equals("en")) {
			language = "en";
		} else {
			language = "en";
		}
		return language;
	}

	public static String getPhoneCountry(Context context) {
		String country = "en";
		String localeCountry = Locale.getDefault().getCountry();
		// "CN" must match exactly, while "hk" and "tw" match in any case. These three give "zh"
		// and all other countries give "en".
		if (localeCountry.equals("CN") || localeCountry.equalsIgnoreCase("hk")
				|| localeCountry.equalsIgnoreCase("tw")) {
			country = "zh";
		} else {
			country = "en";
		}
		return country;
	}

	/*
	 * 获取SIM卡上的电话号码，可能为空
	 */
	public static String getPhoneNum(Context context) {
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number();
	}

	/**
	 * 获取 AndroidManifest.xml的meta-data中的键值
	 */

	public static String getMetaData(Context context, String name) {
		String result = null;
		Bundle bundle = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				bundle = appInfo.metaData;
			}

			if (bundle != null) {
				// Only a string value of exactly 24 characters is returned. A missing key, a value
				// of any other length, a missing metaData bundle or a failed package lookup all
				// give null.
				result = bundle.getString(name);

				if (result == null || result.length() != 24) {
					result = null;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

			result = null;
		}
		return result;
	}

	// 获取mac地址
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	// 获取Ip
	public static String getIp(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();
		int ipAddress = info.getIpAddress();
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	public static void setFullScreen(Activity activity) {
		// requestWindowFeature must run before the activity sets its content view, so this has to
		// be called early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Unlike the other helpers this is an instance method, so it needs a PhoneParams object. The
	 * value goes to the window's screenBrightness, where 0 to 1 sets the level and a negative
	 * value falls back to the user's setting.
	 */
	public void setBrightness(Activity activity, float brightness) {

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}

	// 屏幕常亮
	public static void keepScreenOn(Activity activity) {
		// The flag holds only while this window is shown, and it is not cleared here.
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// 点亮屏幕
	public static void startScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only keeping it on; the lock
		// is released right away, and ON_AFTER_RELEASE keeps the screen on for the usual timeout.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, context
						.getPackageName());
		wakeLock.acquire();
		wakeLock.release();
	}

	// 解锁屏幕
	public static void unLockScreen(Context context) {
		KeyguardManager.KeyguardLock keyguardLock = null; //键盘锁
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();
	}

}
