/*
 * Abstract settings screen: subclasses supply the actions behind several rows, and the screen
 * itself handles notify and font labels, barcode display, links and the recommendation screen.
 * onCreate inflates the layout and creates the shared SPDataUtil and Handler before initViews,
 * because initViews reads preferences. It then binds views with this as the click listener,
 * attaches the checkbox listener, shows the saved font label and loads the barcode image. onClick
 * dispatches by view id either to built-in actions or to the abstract hooks. Each step logs its
 * elapsed milliseconds.
 */
package com.sybera.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerel.barcodeencode.BarcodeUtil;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.imgload.ImageDecoder;
import com.obnerel.commonsurport.imgload.MyFilesManager;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.R;
import com.sybera.actvity.recommend.ActRecommend;
import com.umeng.analytics.MobclickAgent;

public abstract class ActSetting extends Activity implements
		OnClickListener {

	private static final String TAG = "ActSetting";
	/**
	 * Package-private checkbox whose state is stored under the "night" preference key.
	 */
	CheckBox mNotifyChx;
	/**
	 * Bound to R.id.cache_size; it shows the font size label set by showFontSize and
	 * fontSizeDialog.
	 */
	private TextView mFontSizeShowTV;
	private TextView mCacheSizeTV;
	private LinearLayout mLayoutShare;
	private LinearLayout mLayoutFontSetting;
	private LinearLayout mLayoutFeedback;
	private LinearLayout mLayoutUpdate;
	private LinearLayout mLayoutBarcode;
	private LinearLayout mLayoutClear;
	private LinearLayout mLayoutNotify;
	/**
	 * Public, unlike the other layouts; clicks on it open ActRecommend through onClick.
	 */
	public LinearLayout mLayoutRecommend;
	private ImageView barcodeImgview;
	private TextView mTextViewVersion;
	private TextView mAppWebTV;
	private TextView mProductByTV;

	private SPDataUtil mSpDataUtil;
	private Handler mHandler;
	private TextView downloadUrlTV;
	private CheckBox mSaveFluxCBX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Timed from before super.onCreate, so the logged total covers the whole method.
		long start = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		long setContentViewStart = System.currentTimeMillis();
		setContentView(R.layout.activity_setting);
		MLog.d(TAG,
				"onCreate() setContentView() end="
						+ (System.currentTimeMillis() - setContentViewStart));
		// Must come before initViews and showFontSize, which read preferences through it; moving
		// it later would give a NullPointerException.
		mSpDataUtil = new SPDataUtil(getApplicationContext());
		// Created on the main thread, so Runnables posted from worker threads run on the UI
		// thread.
		mHandler = new Handler();

		initViews();
		setListener();
		showFontSize();
		showBarcode();
		MLog.d(TAG, "onCreate() end=" + (System.currentTimeMillis() - start));
	}

	@Override
	protected void onResume() {
		long start = System.currentTimeMillis();
		super.onResume();
		YJRAnalysis.addActBegin();
		MobclickAgent.onResume(this);
		MLog.d(TAG,
				"onResume() end=" + (System.currentTimeMillis() - start));
	}

	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		mNotifyChx = (CheckBox) findViewById(R.id.checkbox_notify);
		mFontSizeShowTV = (TextView) findViewById(R.id.cache_size);
		mLayoutShare = (LinearLayout) findViewById(R.id.layout_share);
		mLayoutFontSetting = (LinearLayout) findViewById(R.id.layout_aboutMe);
		mLayoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
		mLayoutUpdate = (LinearLayout) findViewById(R.id.layout_update);
		mLayoutBarcode = (LinearLayout) findViewById(R.id.layout_barcode);
		mLayoutRecommend = (LinearLayout) findViewById(R.id.layout_app_recommendation);
		mLayoutNotify = (LinearLayout) findViewById(R.id.layout_notify);
		mLayoutClear = (LinearLayout) findViewById(R.id.layout_clear);
		mCacheSizeTV = (TextView) findViewById(R.id.clear_cache_size);
		downloadUrlTV = (TextView) findViewById(R.id.download_url_tV);
		barcodeImgview = (ImageView) findViewById(R.id.barcode_img);
		mSaveFluxCBX = (CheckBox) findViewById(R.id.checkbox_save_flux);
		mTextViewVersion = (TextView) findViewById(R.id.found_update);
		mAppWebTV = (TextView) findViewById(R.id.app_web_TV);
		mProductByTV=(TextView) findViewById(R.id.product_by_TV);
	}

	private void initViews() {
		long start = System.currentTimeMillis();
		findViews();

		// The back button is hidden here; the back key is handled in onKeyDown instead.
		Button backBtn = (Button) findViewById(R.id.recommend_backBtn);
		backBtn.setVisibility(View.GONE);
		((TextView) findViewById(R.id.recommend_title_TV)).setText("\u8bbe\u7f6e");
		mTextViewVersion.setText("\u7248\u672c:"
				+ PhoneParams.getAppSelfVersionName(getApplicationContext()));
		// Both checkboxes are restored before setListener runs, so restoring them neither shows a
		// toast nor writes the preference again.
		mNotifyChx.setChecked(mSpDataUtil.getBooleanValue("night"));
		mSaveFluxCBX.setChecked(mSpDataUtil.getBooleanValue("save_liu_liang"));
		// Replacing the paint flags underlines the text and keeps anti-aliasing; flags not listed
		// here are cleared.
		mAppWebTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mAppWebTV.setText("CopyRight@" + getString(R.string.app_name));
		mAppWebTV.setOnClickListener(this);
		mProductByTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mProductByTV.setOnClickListener(this);
		mLayoutShare.setOnClickListener(this);
		mLayoutFontSetting.setOnClickListener(this);
		mFontSizeShowTV.setOnClickListener(this);
		mLayoutFeedback.setOnClickListener(this);
		mLayoutUpdate.setOnClickListener(this);
		mLayoutBarcode.setOnClickListener(this);
		mLayoutRecommend.setOnClickListener(this);
		mLayoutClear.setOnClickListener(this);
		mLayoutNotify.setOnClickListener(this);
		MLog.d(TAG,
				"initViews() end=" + (System.currentTimeMillis() - start));
	}

	/**
	 * Reads the cache size off the main thread and posts only the text update back through
	 * mHandler.
	 */
	private void initCacheSize() {
		Thread initSizeThread = new Thread() {
			@Override
			public void run() {
				super.run();
				final String sizeStr = StringUtil.formatAppSize(
						MyFilesManager
								.getSDCacheSize(getApplicationContext()));
				// sizeStr is final so the posted Runnable can capture it; only the setText runs on
				// the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCacheSizeTV.setText(sizeStr);
					}
				});
			}
		};
		initSizeThread.start();
	}

	private void setListener() {
		long start = System.currentTimeMillis();

		// Each change shows a toast for the new state and saves it under "night", the key
		// initViews reads on the next start.
		mNotifyChx.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					UIUtil.showToast(ActSetting.this, "\u5df2\u9009\u4e2d\u65b0\u56fe\u63d0\u9192\uff01");
				} else {
					UIUtil.showToast(ActSetting.this, "\u5df2\u53d6\u6d88\u65b0\u56fe\u63d0\u9192\uff01");
				}
				mSpDataUtil.saveBooleanValue("night",
						isChecked);
			}
		});

		MLog.d(TAG,
				"setListener() end=" + (System.currentTimeMillis() - start));
	}

	/*
	 * 显示用户设置的字体大小
	 */
	private void showFontSize() {
		long start = System.currentTimeMillis();
		// Index 1 is the default when nothing is saved; 0 and 2 have their own labels, and any
		// other stored value, such as 5, falls to the middle label.
		int checkedItem = mSpDataUtil.getIntValue("font_size_checked", 1);
		if (checkedItem == 0) {
			mFontSizeShowTV.setText("\u5c0f\u53f7");
		} else if (checkedItem == 2) {
			mFontSizeShowTV.setText("\u5927\u53f7");
		} else {
			mFontSizeShowTV.setText("\u6b63\u5e38");
		}
		MLog.d(TAG,
				"showFontSize() end=" + (System.currentTimeMillis() - start));
	}

	private void showBarcode() {
		this.downloadUrlTV.setText("\u4e0b\u8f7d\u5730\u5740:");
		String bmpFilePath = ActSaveBarcode.getBarcodeImgSavePath(
				getApplicationContext());
		MLog.i(TAG, "showBarcode() bmpFilePath=" + bmpFilePath);
		// The bitmap is sampled to fit 7/8 of the screen in integer pixels, for example 1080x1920
		// gives 945x1680 bounds.
		Bitmap bmp = ImageDecoder.decodeSampledBitmapFromFile(bmpFilePath,
				PhoneParams.getScreenWidth(this) * 7 / 8,
				PhoneParams.getScreenHeight(this) * 7 / 8);
		// When decoding returns null, for example when no image is saved, the ImageView keeps what
		// the layout gave it.
		if (bmp != null) {
			barcodeImgview.setImageBitmap(bmp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDoFinish = false;
		// The back key is consumed (returns true) and only shows the finish dialog; the activity
		// does not finish here, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtil.showFinishDialog(this,
					R.drawable.ic_launcher);
			isDoFinish = true;
		} else {
			isDoFinish = super.onKeyDown(keyCode, event);
		}
		return isDoFinish;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int clickid = v.getId();
		// Ids are compared in an if-else chain; an id with no branch does nothing.
		if (clickid == R.id.app_web_TV) {
			appCopyRihtClick();
		}else if(clickid==R.id.product_by_TV){
			SystemUitl.gotoBrowser(getApplicationContext(), "http://www.sample-maker.example");
		}else if (clickid == R.id.layout_barcode) {
			BarcodeUtil b = new BarcodeUtil();
			b.encodeBarcode("TEXT_TYPE",
					"http://www.sample-maker.example", this);
		} else if (clickid == R.id.layout_notify) {
			askMovie();
		} else if (clickid == R.id.layout_aboutMe) {
			aboutMe();
		} else if (clickid == R.id.layout_feedback) {
			downloadMngr();
		} else if (clickid == R.id.layout_update) {
			doCheckUpdate();
		} else if (clickid == R.id.layout_share) {
			doShare();
		} else if (clickid == R.id.layout_app_recommendation) {
			startRecommend();
		} else if (clickid == R.id.layout_clear) {
			// The cache size view is passed in so the subclass can update its text after clearing.
			clearCache(mCacheSizeTV);
		}
	}

	public abstract void appCopyRihtClick();

	public abstract void clearCache(TextView cacheSizeTv);

	public abstract void aboutMe();

	public abstract void downloadMngr();

	public abstract void doCheckUpdate();

	public abstract void doShare();

	public abstract void askMovie();

	/**
	 * Font size is saved as density/40 times 4, 6 or 8 (integer division). Each choice saves the
	 * size and its index together so showFontSize stays in step.
	 */
	private void fontSizeDialog() {
		// Integer division: a density of 480 gives a step of 12 and sizes 48, 72 and 96; 320 gives
		// 32, 48 and 64; any density below 40 gives a step of 0, so every size is 0.
		final int step = PhoneParams.getPhoneDensity(getApplicationContext()) / 40;
		// Preselects the stored index, default 1, the same value showFontSize reads.
		int checkedItem = mSpDataUtil.getIntValue("font_size_checked", 1);
		new AlertDialog.Builder(this)
				.setTitle("\u5b57\u4f53\u5927\u5c0f\u9009\u62e9")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { "\u5c0f\u53f7", "\u6b63\u5e38", "\u5927\u53f7" },
						checkedItem, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mSpDataUtil
											.saveIntValue("font_size", step * 4);
									mSpDataUtil.saveIntValue(
											"font_size_checked", 0);
									mFontSizeShowTV.setText("\u5c0f\u53f7");
									break;
								case 1:
									mFontSizeShowTV.setText("\u6b63\u5e38");
									mSpDataUtil
											.saveIntValue("font_size", step * 6);
									mSpDataUtil.saveIntValue(
											"font_size_checked", 1);
									break;
								case 2:
									mSpDataUtil
											.saveIntValue("font_size", step * 8);
									mSpDataUtil.saveIntValue(
											"font_size_checked", 2);
									mFontSizeShowTV.setText("\u5927\u53f7");
									break;
								default:
									break;
								}
								// The dialog closes after any choice; the negative button has no
								// listener and just closes it without saving.
								dialog.dismiss();
							}
						}).setNegativeButton("\u53d6\u6d88", null).show();
	}

	private void startRecommend() {
		Intent intent = new Intent(getApplicationContext(), ActRecommend.class);
		// Starting an activity from the application context rather than an activity requires
		// FLAG_ACTIVITY_NEW_TASK, so ActRecommend opens in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}
}
