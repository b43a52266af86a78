/*
 * Base login and registration screen that switches between two form panels, checks input locally
 * and passes the trimmed values to subclasses through doLogin and doRegister. onCreate inflates
 * the layout and binds every view and click listener, so showUser and the public progress bar
 * helpers rely on onCreate having run. Every click goes through one onClick that dispatches on
 * view id. The progress bar helpers are not called here and are left for subclasses, while
 * analytics begin and end calls bracket each resume and pause.
 */
package com.sybera.actvity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.R;

public abstract class ActLogin extends Activity implements View.OnClickListener {
	/**
	 * True means the registration password is masked; each tap on the show button flips it.
	 */
	private boolean bPassHidden = true;
	private Button show;

	private LinearLayout mLoginLayout;
	private Button loginTab;
	private EditText mLoginUserEdit, mLoginPassEdit;
	private LinearLayout mRegisterLayout;
	private Button registerTab;
	private ProgressBar mLoginingBar;

	private ProgressBar mRegingBar;
	private EditText mRegPassEdit;
	private EditText mRegUserEdit;
	private EditText mRegEmailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with addActEnd in onPause, so each visible period of the screen is reported as
		// one begin and one end.
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}

	private void initViews() {
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		loginTab = (Button) findViewById(R.id.normal_login);
		registerTab = (Button) findViewById(R.id.mobile_login);
		mLoginUserEdit = (EditText) findViewById(R.id.login_edit_account);
		mLoginPassEdit = (EditText) findViewById(R.id.login_edit_password);

		mRegUserEdit = (EditText) findViewById(R.id.edit_user_name);
		mRegPassEdit = (EditText) findViewById(R.id.edit_psw);
		mRegEmailEdit = (EditText) findViewById(R.id.edit_email);
		show = (Button) findViewById(R.id.show);

		mLoginingBar = (ProgressBar) findViewById(R.id.progress_login);
		mRegingBar = (ProgressBar) findViewById(R.id.progress_reg);

		loginTab.setOnClickListener(this);
		registerTab.setOnClickListener(this);
		// Each delete button clears exactly one field, as listed in onClick.
		findViewById(R.id.button_account_del).setOnClickListener(this);
		findViewById(R.id.button_pass_del).setOnClickListener(this);
		findViewById(R.id.del_user_name).setOnClickListener(this);
		findViewById(R.id.del_phone).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		show.setOnClickListener(this);
	}

	/**
	 * Prefills the login account field; the single-argument form leaves the password field
	 * unchanged.
	 */
	public void showUser(String user) {
		mLoginUserEdit.setText(user);
	}
	/**
	 * Prefills both login fields.
	 */
	public void showUser(String user,String passward) {
		mLoginUserEdit.setText(user);
		mLoginPassEdit.setText(passward);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (R.id.normal_login == viewId) {
			showLoginLayout();
		} else if (R.id.mobile_login == viewId) {
			showRegLayout();
		} else if (R.id.button_account_del == viewId) {
			mLoginUserEdit.setText("");
		} else if (R.id.button_pass_del == viewId) {
			mLoginPassEdit.setText("");
		}else if (R.id.del_user_name == viewId) {
			mRegUserEdit.setText("");
		} else if (R.id.del_phone == viewId) {
			mRegEmailEdit.setText("");
		} else if (R.id.show == viewId) {
			bPassHidden = !bPassHidden;
			if (bPassHidden) {
				// Only the registration password field is toggled; the login password field keeps
				// whatever its layout sets.
				mRegPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show.setText(R.string.show);
			} else {
				mRegPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show.setText(R.string.hide);
			}
		} else if (R.id.login_btn == viewId) {
			login();
		} else if (R.id.register_btn == viewId) {
			register();
		}
	}

	private void showRegLayout() {
		mLoginLayout.setVisibility(View.GONE);
		mRegisterLayout.setVisibility(View.VISIBLE);
		// The two tab buttons always take opposite backgrounds, so exactly one looks pressed.
		loginTab.setBackgroundResource(R.drawable.login_tab_normal);
		registerTab.setBackgroundResource(R.drawable.login_tab_pressed);
	}

	private void showLoginLayout() {
		mLoginLayout.setVisibility(View.VISIBLE);
		mRegisterLayout.setVisibility(View.GONE);
		loginTab.setBackgroundResource(R.drawable.login_tab_pressed);
		registerTab.setBackgroundResource(R.drawable.login_tab_normal);
	}

	private void login() {
		// The trimmed values are both checked and passed on, so leading and trailing spaces never
		// reach doLogin.
		String username = mLoginUserEdit.getText().toString().trim();

		String passward = mLoginPassEdit.getText().toString().trim();
		// An empty account or password stops here with a toast, and doLogin is not called.
		if (NullUtil.isNull(username) || NullUtil.isNull(passward)) {
			UIUtil.showToast(getApplicationContext(),"帐号或密码不能为空!");
			return;
		}
		doLogin(username, passward);
	}

	public void showLoginingBar() {
		mLoginingBar.setVisibility(View.VISIBLE);
	}

	public void hideLoginingBar() {
		mLoginingBar.setVisibility(View.GONE);
	}

	public void showRegingBar() {
		mRegingBar.setVisibility(View.VISIBLE);
	}

	public void hideReginingBar() {
		mRegingBar.setVisibility(View.GONE);
	}

	

	private void register() {
		String username = mRegUserEdit.getText().toString().trim();
		String passward = mRegPassEdit.getText().toString().trim();
		String email = mRegEmailEdit.getText().toString().trim();

		// Registration needs all three fields filled; any empty one shows a toast and stops.
		if (NullUtil.isNull(username) || NullUtil.isNull(passward) || NullUtil.isNull(email)) {
			UIUtil.showToast(getApplicationContext(),"注册时，所有信息不能为空!");
			return;
		}
		// The only format check is for an @ anywhere, so "a@" passes while "abc" fails.
		if (!email.contains("@")) {
			UIUtil.showToast(getApplicationContext(),"电子邮箱格式不正确!");
			return;
		}
		doRegister(username, passward, email);
	}

	/**
	 * Called from onClick on the main thread after validation, so an implementation that does
	 * network work needs its own background thread.
	 */
	public abstract void doLogin(String username, String passward);
	public abstract void doRegister(String username, String passward, String email);
	
}
