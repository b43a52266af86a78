package com.obnerel.reader.ui;

import android.content.Intent;
import android.os.Handler;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.UiHelper;
import com.sybera.actvity.ActLogin;

/**
 * Logs in or registers at the book server off the main thread; on success saves the user, tells
 * the other screens by the login refresh broadcast and closes.
 */
public class ActLoginChild extends ActLogin {
	/**
	 * Created along with the activity on the main thread, so posted answers run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void doLogin(final String username, final String passward) {
		showLoginingBar();
		new Thread() {
			@Override
			public void run() {
				// Blocking network call, kept off the main thread; the result also carries the
				// password that was sent, for saving.
				final LoginInfo loginInfo = NetDataUtil.login(getApplicationContext(), username, passward);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoginingBar();
						onAnswer(loginInfo, "登录失败!");
					}
				});
			}
		}.start();
	}

	@Override
	public void doRegister(final String username, final String passward, final String email) {
		showRegingBar();
		new Thread() {
			@Override
			public void run() {
				final LoginInfo loginInfo = NetDataUtil.register(getApplicationContext(), username, passward, email);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideReginingBar();
						onAnswer(loginInfo, "注册失败!");
					}
				});
			}
		}.start();
	}

	/**
	 * A refused or failed request shows the server's reason, or failText when it gave none.
	 */
	private void onAnswer(LoginInfo loginInfo, String failText) {
		// Anything but status "success" counts as a failure; case and surrounding spaces are
		// ignored.
		if (!"success".equalsIgnoreCase(loginInfo.status.trim())) {
			UIUtil.showToast(getApplicationContext(), NullUtil.isNull(loginInfo.message) ? failText : loginInfo.message);
			return;
		}
		UiHelper.saveLoginStates(getApplicationContext(), true);	// 保存登录状态
		// The user is saved before the broadcast, so a screen that reloads on it finds the new
		// account.
		UiHelper.saveUserInfo(getApplicationContext(), loginInfo, loginInfo.password);	// 保存账号
		sendBroadcast(new Intent("android.obnerel.action.logined.refresh"));	// 发送登录刷新的广播
		finish();
	}
}
