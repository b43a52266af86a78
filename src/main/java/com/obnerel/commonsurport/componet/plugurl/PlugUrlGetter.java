package com.obnerel.commonsurport.componet.plugurl;

import android.content.Context;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.componet.update.UpdateInfoGetter;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;

/**
 * Fetches the app's config from the config/update server and keeps its plug url (the book API
 * host) under the preference "plug_url".
 */
public class PlugUrlGetter {

	private static final String SP_KEY_PLUGURL = "plug_url";

	/** Asks the config server (host from the "update_host" preference, else the default). */
	public static UpdateBean requestPlugUrlAndSave(Context context, String appOID) {
		SPDataUtil sp = new SPDataUtil(context);
		String url = UpdateInfoGetter.UPDATE_URL;
		String host = sp.getStringValue("update_host");
		// Only the host comes from the preference; the fixed path is appended to it.
		if (isSet(host)) {
			url = host + "/GameServer/appurl!appurl.action";
		}
		UpdateBean config = UpdateInfoGetter.getUpdateInfo(url, appOID, context);
		// An answer without a plug url keeps the one saved before.
		if (isSet(config.plugUrl)) {
			sp.saveStringValue(SP_KEY_PLUGURL, config.plugUrl);
		}
		return config;
	}

	/** The saved plug url, or defaultUrl when none was saved. */
	public static String getPlugUrl(Context context, String defaultUrl) {
		String plugUrl = new SPDataUtil(context).getStringValue(SP_KEY_PLUGURL);
		return isSet(plugUrl) ? plugUrl : defaultUrl;
	}

	/**
	 * A value stored as the text "null" counts as unset, like an empty one.
	 */
	private static boolean isSet(String value) {
		return !NullUtil.isNull(value) && !"null".equals(value);
	}
}
