package com.sybera.widget.webview;

import android.app.Activity;

/**
 * The page's "appmgr" object, which ActWebview hands to the page.
 */
public class AppMgrJavascriptInterface {

	public AppMgrJavascriptInterface(Activity activity) {
	}
}
