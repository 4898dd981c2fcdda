/*
 * Posts the password in params[0] with the stored saru to SaruLogoutServlet and, on result code 0,
 * wipes the local login state. A null, unparseable or codeless reply becomes code 3 with a
 * parse-failure message and is toasted like any server error. The caller provides the progress
 * dialog and must pass at least one string to execute.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注销用户的task
 *
 */
public class LogoutTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private ProgressDialog loading = null;
	private Activity activity;

	public LogoutTask(Activity activity, ProgressDialog progressdialog) {
		this.activity = activity;
		loading = progressdialog;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		// params[0] is required; executing with no arguments throws on the background thread.
		mp.put("password", params[0]);
		String saru = SharedPreferencesUtil.getInstance(activity).getStringValue("config_saru");
		mp.put("saru", saru);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "SaruLogoutServlet", mp);
		SignInfoEntity entity;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
				// Throwing here sends a null or codeless parse into the catch, so the fallback
				// entity always has a code.
				if (entity == null || entity.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(res);
			} catch (Exception e) {
				entity = new SignInfoEntity();
				entity.setResultCode(3);
				entity.setMessage("报文解析失败!");
			}
		} else {
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("报文解析失败!");
		}
		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) { // 关闭加载进度框
			loading.dismiss();
		}
		// Every doInBackground path assigns an entity with a code, so res and its code reach here
		// non-null.
		if (res.getResultCode() == 0) {
			/** 注销用户成功，清除本地存储信息 **/
			TabToast.makeText(activity, "注销账号成功");
			// The auto-login flag is set to empty, and the five config keys below are overwritten
			// with null.
			SharedPreferencesUtil.getInstance(activity).putValue("login_flag", ""); // 成功后，清除是否自动登录
			
			SharedPreferencesUtil.getInstance(activity).putValue("config_liushui", null);
			SharedPreferencesUtil.getInstance(activity).putValue("config_pici", null);
			SharedPreferencesUtil.getInstance(activity).putValue("config_saru", null);
			SharedPreferencesUtil.getInstance(activity).putValue("config_term", null);
			SharedPreferencesUtil.getInstance(activity).putValue("config_random", null);
			
			// The static flag is cleared last, after the stored values are gone.
			RFBApplication.isLogin = false;
			
		} else {
			TabToast.makeText(activity, res.getMessage());
		}
		super.onPostExecute(res);
	}

}
