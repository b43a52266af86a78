/*
 * Asks the update server whether a newer build exists and, if one does, shows an upgrade dialog.
 * checkUpdate first runs initHost, which may swap the default host for one saved under
 * "update_host" in preferences and then rebuilds UPDATE_URL. A background thread then calls
 * getUpdateInfo, which sends a blocking GET with the app id, package name and version code and
 * parses the reply into an UpdateBean. Results go back through a main-looper Handler, so the
 * dialog or toast is shown on the UI thread. host and UPDATE_URL are static and shared by every
 * caller.
 */
package com.obnerel.commonsurport.componet.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.resource.ResourceUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;

import java.util.HashMap;

public class UpdateInfoGetter {
	
	private static String host = "http://update.example:9090";
	/**
	 * Built from the default host at class load and stays that way until initHost runs.
	 */
	public static String UPDATE_URL = host + "/GameServer/appurl!appurl.action";
	
	/**
	 * Blocks on the network, so call it off the main thread, as both checkUpdate variants do.
	 */
	public static UpdateBean getUpdateInfo(String url, String appOID, Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appoid", appOID);
		map.put("packagename", context.getPackageName());
		map.put("versioncode", PhoneParams.getAppSelfVersionCode(context));
		map.put("updatetype", "1");
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, map);
		return UpdateBean.paraseJsonStr(result);
	}
	
	private static void initHost(Context context){
		SPDataUtil spUtil = new SPDataUtil(context);
		String uri = spUtil.getStringValue("update_host");
		// A stored literal "null" string is ignored as well as a null value, so the default host
		// is kept.
		if(!NullUtil.isNull(uri) && !uri.equals("null"))
		{
			host = uri;
		}
		// Rebuilt on every call, so UPDATE_URL always follows the current host.
		UPDATE_URL = host + "/GameServer/appurl!appurl.action";
	}
	
	public static void checkUpdate(final Activity activity, final String appOID){
		initHost(activity.getApplicationContext());
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(){
			@Override
			public void run() {
				final UpdateBean updateBean = UpdateInfoGetter.getUpdateInfo(UPDATE_URL, appOID, activity.getApplicationContext());
				// The match ignores case, so "y" also counts as an update.
				if(updateBean.isUpdate.equalsIgnoreCase("Y"))
				{
					if(!NullUtil.isNull(updateBean.updateurl))
					{
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Clears only the literal text "null", so that word does not
								// appear in the dialog.
								if(!NullUtil.isNull(updateBean.appupinfo) && "null".equals(updateBean.appupinfo))
								{
									updateBean.appupinfo = "";
								}
								UIUtil.showUpdateDialog(activity, ResourceUtil.getDrawableId(activity.getApplicationContext(), "ic_launcher"), updateBean.updateurl, updateBean.appupinfo);
							}
						});
					}
				}
			}
		}.start();
	}
	
	/**
	 * Unlike the other variant, this one can report "no new version" with a toast. A failed
	 * request also lands in the else branch, because its bean keeps "N". A "Y" reply with an empty
	 * updateurl shows nothing at all.
	 */
	public static void checkUpdate(final Activity activity, final String appOID, final boolean bFailedWarning){
		initHost(activity.getApplicationContext());
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(){
			@Override
			public void run() {
				final UpdateBean updateBean = UpdateInfoGetter.getUpdateInfo(UPDATE_URL, appOID, activity.getApplicationContext());
				if(updateBean.isUpdate.equalsIgnoreCase("Y"))
				{
					if(!NullUtil.isNull(updateBean.updateurl))
					{
						handler.post(new Runnable() {
							@Override
							public void run() {
								UIUtil.showUpdateDialog(activity, ResourceUtil.getDrawableId(activity.getApplicationContext(), "ic_launcher"), updateBean.updateurl);
							}
						});
					}
				}else
				{
					if(bFailedWarning)
					{
						handler.post(new Runnable() {
							@Override
							public void run() {
								UIUtil.showToast(activity.getApplicationContext(), "没发现新版本！");
							}
						});
					}
				}
			}
		}.start();
	}
}
