/*
 * Turns the update server's JSON reply into a plain bean holding upgrade, ad, splash, language and
 * point-rule settings. paraseJsonStr never throws: on bad input it logs the error and returns a
 * bean that keeps its field defaults or whatever values were read before the failure.
 */
package com.obnerel.commonsurport.componet.update;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.jifeng.JiFeng;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBean {
	
	public int returncode;
	public String plugUrl = "";
	public String isUpdate = "N";   // 是否有新版本，Y表示有
	public String updateurl = "";   // 更新地址
	public String appupinfo = "";  // 升级说明
	public int autoRegister=1;
	public String madlist="";
	public String splashPicUrl = "";
	public boolean bShowBaiduAD = false;
	public int adPercent=50;         // 出广告的几率，例：如果是60表示60%居多的几率出广告
	public String urlSuffix = "";  // 多语言
	public int adlistswitch = 0;
	public JiFeng jiFeng;
	
	public static UpdateBean paraseJsonStr(String str){
		UpdateBean bean = new UpdateBean();
		try {
			JSONObject jsonObject = new JSONObject(str);
			bean.returncode = jsonObject.optInt("returncode");
			bean.plugUrl = jsonObject.optString("plugurl");
			// A missing "updateinfo" key gives "" here rather than the field default "N", and ""
			// never counts as an update.
			bean.isUpdate = jsonObject.optString("updateinfo");
			bean.updateurl = jsonObject.optString("updateurl");
			bean.appupinfo = jsonObject.optString("appupinfo");
			// Only "regflag" and "adpercent" supply their own defaults; other missing ints become
			// 0.
			bean.autoRegister = jsonObject.optInt("regflag", 1);
			bean.splashPicUrl = jsonObject.optString("splashurl");
			bean.urlSuffix = jsonObject.optString("langtype");
			bean.adlistswitch = jsonObject.optInt("adlistswitch");
			bean.adPercent = jsonObject.optInt("adpercent", 50);
			int baiduADswitch = jsonObject.optInt("baiduadswitch", 0);
			// Only exactly 1 turns the ads on, so 0, 2 or a missing key all give false.
			bean.bShowBaiduAD = (baiduADswitch == 1);
			bean.madlist = jsonObject.optString("madlist");
			bean.jiFeng = JiFeng.pareseJson(jsonObject.optString("pointrule"));   // 积分规则
		} catch (JSONException e) {
			// If parsing fails, as it does for an empty reply from a failed request, the bean
			// returned keeps isUpdate "N".
			MLog.w("UpdateBean", "", e);
		}catch(Exception e){
			MLog.w("UpdateBean", "", e);
		}
		return bean;
		
	}
}
