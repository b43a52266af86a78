package com.obnerel.commonsurport.componet.postreport.bean;

import android.content.Context;

import com.obnerel.commonsurport.util.PhoneParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the usage reports carry: who sends them, the uses of the app (datalist), free strings
 * and game clicks; lists are emptied once the server has them.
 */
public class PostData {
	private String userid;
	private String pkgname;
	private String versioncode;
	private String model;
	private String osversion;
	public ArrayList<StartTimeBean> datalist = new ArrayList<StartTimeBean>();
	public ArrayList<String> custom_strs = new ArrayList<String>();
	public ArrayList<ClickBean> clickbeanlist = new ArrayList<ClickBean>();

	/**
	 * Must run before toJson. Otherwise the sender fields are null, and JSONObject.put with a null
	 * value leaves the key out.
	 */
	public void init(Context context, String userId) {
		userid = userId;
		pkgname = context.getPackageName();
		versioncode = PhoneParams.getAppSelfVersionCode(context);
		model = PhoneParams.getDeviceModel();
		osversion = PhoneParams.getPhoneFirmVersion();
	}

	/** The common report: sender, datalist and custom_strs. */
	public JSONObject toJson() throws JSONException {
		JSONArray datas = new JSONArray();
		for (StartTimeBean bean : datalist) {
			datas.put(bean.toJson());
		}
		JSONObject object = new JSONObject();
		object.put("userid", userid);
		object.put("pkgname", pkgname);
		object.put("versioncode", versioncode);
		object.put("model", model);
		object.put("osversion", osversion);
		object.put("datalist", datas);
		// clickbeanlist is not part of this body; game clicks go in their own report
		// (NetDataUtil.postGameClickData).
		object.put("custom_strs", new JSONArray(custom_strs));
		return object;
	}
}
