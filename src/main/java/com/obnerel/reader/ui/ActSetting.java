/*
 * Settings tab screen. onCreate finds the views, then uses one SPDataUtil to seed the two
 * checkboxes and the font-size label from stored preferences. It then wires the listeners, shows a
 * saved barcode image, and hides the recommendation row when the plug config turns it off. The
 * checkbox listeners and the font dialog write straight back to the same preference keys. The font
 * choice is stored twice: an index under font_size_checked, which drives the label and the
 * dialog's selection, and a computed size under font_size. The back key shows an exit dialog
 * instead of closing the screen.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.barcodeencode.BarcodeUtil;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.componet.update.UpdateInfoGetter;
import com.obnerel.commonsurport.imgload.ImageDecoder;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.UiHelper;
import com.sybera.actvity.recommend.ActRecommend;

/**
 * Implements View.OnClickListener only for the two underlined footer links; every other row gets
 * its own anonymous listener in setListeners.
 */
public class ActSetting extends Activity implements View.OnClickListener {
	private static final String TAG = "ActSetting";
	/**
	 * mNight mirrors the boolean key sharePreference_reader_single and mSaveFluxCBX mirrors
	 * PREFERENCE_SAVE_FLUX; both are set from storage in initViews and saved again on every
	 * toggle.
	 */
	private CheckBox mNight, mSaveFluxCBX;
	private LinearLayout mLayoutShare, mLayoutFontSetting, mLayoutFeedback,
			mLayoutUpdate, mLayoutBarcode, mLayoutRecommend;
	/**
	 * Preference store shared by initViews, showFontSize and every listener that saves a setting.
	 */
	private SPDataUtil mSpDataUtil;

	private TextView mFontSizeShowTV, mTextViewVersion, mAppWebTV,
			mProductByTV;
	private ImageView barcodeImgview;
	private TextView downloadUrlTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Must be created before initViews, which reads the saved checkbox states from it.
		mSpDataUtil = new SPDataUtil(getApplicationContext());

		// initViews must run before showFontSize, setListeners and showBarcode, since all of them
		// use the view fields it assigns and would otherwise hit null references.
		initViews();

		showFontSize();
		setListeners();
		showBarcode();
		showRecommendLayout();
		UiHelper.showBaiDuIconAD(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with addActEnd in onPause, so each begin has a matching end for every
		// resume/pause cycle.
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		YJRAnalysis.addActEnd(this); 
	}

	/**
	 * Hides the back button of the shared title bar and sets the title to Settings.
	 */
	private void initViews() {
		((Button) findViewById(R.id.recommend_backBtn))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.recommend_title_TV)).setText("设置");
		downloadUrlTV = (TextView) findViewById(R.id.download_url_tV);
		barcodeImgview = (ImageView) findViewById(R.id.barcode_img);
		mLayoutShare = (LinearLayout) findViewById(R.id.friend_recommendation);
		mLayoutFontSetting = (LinearLayout) findViewById(R.id.clear);
		mFontSizeShowTV = (TextView) findViewById(R.id.cache_size);
		mLayoutFeedback = (LinearLayout) findViewById(R.id.feedback);
		mLayoutUpdate = (LinearLayout) findViewById(R.id.update);
		mLayoutBarcode = (LinearLayout) findViewById(R.id.barcode_layout);
		mLayoutRecommend = (LinearLayout) findViewById(R.id.app_recommendation);

		mTextViewVersion = (TextView) findViewById(R.id.found_update);
		mTextViewVersion.setText("版本:"
				+ PhoneParams.getAppSelfVersionName(getApplicationContext()));

		mNight = (CheckBox) findViewById(R.id.checkbox_notify);
		// The checkbox is set before setListeners attaches its listener, so this initial
		// setChecked does not write the value back.
		mNight.setChecked(mSpDataUtil
				.getBooleanValue("sharePreference_reader_single"));

		mSaveFluxCBX = (CheckBox) findViewById(R.id.checkbox_save_flux);
		mSaveFluxCBX.setChecked(mSpDataUtil
				.getBooleanValue("PREFERENCE_SAVE_FLUX"));

		mAppWebTV = (TextView) findViewById(R.id.app_web_TV);
		// setFlags replaces every existing paint flag, so anti-aliasing is set again alongside the
		// underline.
		mAppWebTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
 
		mAppWebTV.setText("CopyRight@" + getString(R.string.app_name));
		mAppWebTV.setOnClickListener(this);
		
		
		mProductByTV = (TextView) findViewById(R.id.product_by_TV);
		mProductByTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		mProductByTV.setOnClickListener(this);
	}

	/**
	 * Maps the stored index to a label: 0 gives small, 2 gives large, and anything else gives
	 * normal, including the default 1 when nothing is stored. For example, a stored 5 would
	 * display 正常.
	 */
	private void showFontSize() {
		int fontSizeCheckedItem = mSpDataUtil.getIntValue(
				"font_size_checked", 1);
		if (fontSizeCheckedItem == 0) {
			mFontSizeShowTV.setText("小号");
		} else if (fontSizeCheckedItem == 2) {
			mFontSizeShowTV.setText("大号");
		} else {
			mFontSizeShowTV.setText("正常");
		}
	}

	private void showRecommendLayout() {
		UpdateBean config = ((MyApplication) getApplicationContext())
				.getPlugConfig();
		// Only a present config with adlistswitch exactly 0 hides the row; a null config or any
		// other value leaves it visible.
		if (config != null && config.adlistswitch == 0) {
			mLayoutRecommend.setVisibility(View.GONE);
		}

	}

	/**
	 * Decodes the image at the path ActSaveBarcode reports. If decoding returns null, the download
	 * label is hidden and the image view keeps its layout default.
	 */
	private void showBarcode() {
		// 2维码
		downloadUrlTV.setText("下载地址:");
		String bmpFilePath = ActSaveBarcode
				.getBarcodeImgSavePath(getApplicationContext());
		MLog.i(TAG, "showBarcode() bmpFilePath=" + bmpFilePath);
		// Decoding is sampled to at most 7/8 of the screen in each dimension to bound bitmap
		// memory.
		Bitmap bmp = ImageDecoder.decodeSampledBitmapFromFile(bmpFilePath,
				PhoneParams.getScreenWidth(this) * 7 / 8,
				PhoneParams.getScreenHeight(this) * 7 / 8);
		if (bmp != null) {
			downloadUrlTV.setVisibility(View.VISIBLE);
			barcodeImgview.setImageBitmap(bmp);
		} else {
			downloadUrlTV.setVisibility(View.GONE);
		}
	}

	private void setListeners() {

		mNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSpDataUtil.saveBooleanValue("sharePreference_reader_single",
						isChecked);
			}
		});

		mSaveFluxCBX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSpDataUtil.saveBooleanValue(
						"PREFERENCE_SAVE_FLUX", isChecked);
			}
		});

		mLayoutFontSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Font sizes scale with density divided by 40 using integer division; a density under
				// 40 gives a rate of 0 and saves size 0.
				int fontSizeRate = PhoneParams
						.getPhoneDensity(getApplicationContext()) / 40;

				// The stored index preselects the matching radio item, so the order small, normal,
				// large must match the item array below.
				int fontSizeCheckedItem = mSpDataUtil.getIntValue(
						"font_size_checked", 1);
				// Example: density 320 gives a rate of 8, so small, normal and large save 24, 40
				// and 64. Density 240 gives a rate of 6 and saves 18, 30 and 48.
				final int FONT_SIZE_SMALL = 3 * fontSizeRate;
				final int FONT_SIZE_NORMAL = 5 * fontSizeRate;
				final int FONT_SIZE_LARGE = 8 * fontSizeRate;

				new AlertDialog.Builder(ActSetting.this)
						.setTitle("字体大小选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "小号", "正常", "大号" },
								fontSizeCheckedItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Each case saves both the size and the index so that
										// showFontSize and the next dialog agree. The three-item
										// list only produces which values 0 to 2.
										switch (which) {
										case 0:
											mSpDataUtil.saveIntValue(
													"font_size",
													FONT_SIZE_SMALL);
											mSpDataUtil.saveIntValue(
													"font_size_checked",
													0);
											mFontSizeShowTV.setText("小号");
											break;
										case 1:
											mFontSizeShowTV.setText("正常");
											mSpDataUtil.saveIntValue(
													"font_size",
													FONT_SIZE_NORMAL);
											mSpDataUtil.saveIntValue(
													"font_size_checked",
													1);
											break;
										case 2:
											mSpDataUtil.saveIntValue(
													"font_size",
													FONT_SIZE_LARGE);
											mSpDataUtil.saveIntValue(
													"font_size_checked",
													2);
											mFontSizeShowTV.setText("大号");
											break;
										}
										// Dismissing on selection lets one tap both save and
										// close; the cancel button saves nothing.
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		mLayoutUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes true, unlike the two-argument call ActTabhost makes at startup.
				UpdateInfoGetter.checkUpdate(ActSetting.this, 
						Constants.APPOID,true);
			}
		});

		mLayoutFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mLayoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享app
				SystemUitl.share(ActSetting.this, "分享",
						"嗨，我发现一个很好的App，你也来试试手气哈！"
								+ Constants.SHARE_DOWNLOAD_URL);
			}
		});

		mLayoutRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The platform requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-activity context such as the application context.
				Intent intent = new Intent(getApplicationContext(),
						ActRecommend.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		});

		mLayoutBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BarcodeUtil barcodeUtil = new BarcodeUtil();
				barcodeUtil.encodeBarcode("TEXT_TYPE",
						"http://www.studio.example", ActSetting.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键弹出退出对话框
			UIUtil.showFinishDialog(this, R.drawable.ic_launcher);
			// Returning true consumes the back event, so the default handling does not finish the
			// activity.
			keyDown = true;
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

	@Override
	public void onClick(View v) {
		// Only the two footer links are registered with this listener; any other id falls through
		// to default and does nothing.
		switch (v.getId()) {
		case R.id.app_web_TV:
			SystemUitl.gotoBrowser(getApplicationContext(),
					getString(R.string.app_web_url_host));
			break;
		case R.id.product_by_TV:
			SystemUitl.gotoBrowser(getApplicationContext(),
					"http://www.studio.example");
			break;
		default:
			break;
		}
		
	}

}
