/*
 * Shows the page named by the "webview_url" intent extra in a WebView and gives it an "appmgr"
 * JavaScript object. JavaScript, plugins, file access and zoom are enabled. A clicked link stays
 * in the view only if its scheme and authority match the starting URL; any other link opens in the
 * browser. A progress bar follows page loading, JavaScript alerts appear as native dialogs, and
 * the back key steps through the page history before closing. The activity also starts an update
 * check with the "appoid" extra and reports lifecycle events to analytics.
 */
package com.sybera.widget.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.componet.update.UpdateInfoGetter;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.sybera.R;

public class ActWebview extends Activity {
	private WebView mWebView;
	
	private ProgressBar mProgressBar;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.act_webview);
		mProgressBar = (ProgressBar) this.findViewById(R.id.webview_progress_bar);

		mWebView = (WebView) findViewById(R.id.webview);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);

		// The initial scale is given in percent, so pages open at 120%.
		mWebView.setInitialScale(120);
		mWebView.setHorizontalScrollbarOverlay(false);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginsEnabled(true);
		setting.setAllowFileAccess(true);

		setting.setPluginState(WebSettings.PluginState.ON);

		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);

		setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the starting site's pages stay in this view, which hands them the "appmgr"
				// object; links elsewhere open in the browser.
				Uri start = Uri.parse(getIntent().getStringExtra("webview_url"));
				Uri to = Uri.parse(url);
				// The authority includes host and port. A link with the same host but plain http
				// instead of https therefore fails the match and opens in the browser.
				if (TextUtils.equals(start.getScheme(), to.getScheme())
						&& TextUtils.equals(start.getAuthority(), to.getAuthority())) {
					view.loadUrl(url);
				} else {
					SystemUitl.gotoBrowser(ActWebview.this, url);
				}
				// Returning true tells the WebView the navigation is handled here, so it does not
				// load the URL itself. The same-site case loads it explicitly above.
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Any value below 100 shows the bar and updates it, so a new load makes the bar
				// visible again after an earlier one hid it.
				if (progress == 100) {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(progress);
				}
			}
			
			@Override  
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){  
                new AlertDialog.Builder(ActWebview.this)  
                .setTitle("提示信息")  
                .setMessage(message)  
                .setPositiveButton("确定",  
                        new DialogInterface.OnClickListener(){  
                            public void onClick(DialogInterface dialog, int which) {  
                                // Confirming releases the page script, which is blocked until the
                                // alert is answered. Returning true below stops the WebView from
                                // showing its own dialog.
                                result.confirm();
                                }  
                        })  
                .show();  
				return true;  
            } 
		});

		// Every page this view loads can call this object, including same-site pages loaded
		// through the link handler above.
		mWebView.addJavascriptInterface(new AppMgrJavascriptInterface(this), "appmgr");
		
		String url = getIntent().getStringExtra("webview_url");
		String appoid = getIntent().getStringExtra("appoid");
		// If NullUtil reports the URL as null, nothing is loaded and the view stays blank.
		if(!NullUtil.isNull(url)){
			mWebView.loadUrl(url);
		}
		
		UpdateInfoGetter.checkUpdate(this, appoid);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlt = false;
		// The back key is consumed here. It moves back one page while history remains and closes
		// the activity on the first page. All other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			rlt = true;
		} else {
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start of a tracked visit. onPause closes it with addActEnd.
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the application context, which outlives this activity, to send the collected
		// analytics data.
		YJRAnalysis.sendCommonData(this.getApplicationContext());
	}
}
