/*
 * Signs the user in by posting phone, password and the brand constant to SignInServlet on a worker
 * thread and turning the JSON reply into a SignInfoEntity with Gson. A missing reply or a parse
 * exception becomes a local entity with code 3 and an error message. On the UI thread the dialog
 * is dismissed first. Code 0 stores the returned serial, batch, merchant, terminal, random, key
 * and certification values in shared preferences, publishes key, reference, merchant and terminal
 * to static RFBApplication fields, sets the login flags and finishes the activity. Any other code
 * toasts the server message.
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
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到，成功后保存签到信息
 */
public class SignInTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {

	private Activity activity;
	private ProgressDialog loading = null;

	/**
	 * The dialog may be null; onPostExecute only dismisses it when it is non-null.
	 */
	public SignInTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	/**
	 * params must hold at least two entries, phone at index 0 and password at index 1. Fewer
	 * throws ArrayIndexOutOfBoundsException on the worker thread.
	 */
	@Override
	protected SignInfoEntity doInBackground(String... params) {
		// 登陆表单
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("phone", params[0]);
		mp.put("password", params[1]);
		mp.put("barnd", Const.barnd);

		String res = HttpUtils.getHttpStringByPOST(Const.url + "SignInServlet",
				mp);

		SignInfoEntity entity = null;
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, SignInfoEntity.class);
			} catch (Exception e) {
				// Code 3 is the local failure marker. onPostExecute treats it like any non-zero
				// server code and toasts the message.
				entity = new SignInfoEntity();
				entity.setResultCode(3);
				entity.setMessage("签到解析错误!");
			}
		} else {
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("签到解析错误!");
		}

		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) {
			loading.dismiss();
		}

		// Gson can still return null for some bodies, so a null result, or one without a code,
		// shows a login failure instead of crashing.
		if (res == null || res.getResultCode() == null) {
			TabToast.makeText(activity, "登陆失败");
		} else {
			// Only code 0 counts as success, so the values below are stored only after a confirmed
			// sign-in.
			if (res.getResultCode() == 0) {
				TabToast.makeText(activity, "签到成功");
				LogUtil.w(toString(), "结果是" + res.getResultCode());
				SharedPreferencesUtil.getInstance(activity).putValue(
						"config_liushui", res.getIinvnum());
				// "config_saru" written here is read back by T0TixianTask and T1TixianTask as
				// their saru form field.
				SharedPreferencesUtil.getInstance(activity).putValue(
						"config_pici", res.getLordnum());
				SharedPreferencesUtil.getInstance(activity).putValue(
						"config_saru", res.getSaruNum());
				SharedPreferencesUtil.getInstance(activity).putValue(
						"config_term", res.getTermNum());
				SharedPreferencesUtil.getInstance(activity).putValue(
						"config_random", res.getRandom());
				SharedPreferencesUtil.getInstance(activity).putValue("62",
						res.getKey62());
				// The key is stored exactly as written, including its trailing space, so any
				// reader must use the identical string.
				SharedPreferencesUtil.getInstance(activity).putValue("certification ",
						res.getRenMark());
				
				// application is only read for the log line below.
				RFBApplication application = (RFBApplication) activity.getApplication();
				RFBApplication.card62 = res.getKey62();
				RFBApplication.cankaohao = res.getCankaohao();
				RFBApplication.mfrchant_no = res.getSaruNum();
				RFBApplication.terminal_no = res.getTermNum();
				// These are static fields, so every later screen and task in the process sees the
				// signed-in state and terminal data.
				RFBApplication.isLogin = true;
				LogUtil.w(toString(), "出来了" + application.intentClass);
				RFBApplication.isReLogin = true;
				activity.finish();
	
			} else {
				TabToast.makeText(activity, res.getMessage());
			}

			// This is reached only in the non-null branch.
			super.onPostExecute(res);
		}

	}
}
