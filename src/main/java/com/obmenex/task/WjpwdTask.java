/*
 * Follows the same flow as RegisterTask but targets WjpwdServlet. The background step posts phone,
 * code, idcard and password. If the reply is missing or has no code, it falls back to a code 3
 * entity with a parse-failure message. The main-thread step closes the dialog, shows the message,
 * and finishes the activity on code 0.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：凭短信验证码和身份证号重设密码
 */
public class WjpwdTask extends
		AsyncTask<WjpwdTask.WjpwdInfo, LoadingDialog, SignInfoEntity> {

	private Activity activity;
	private ProgressDialog loading = null;

	public WjpwdTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	protected SignInfoEntity doInBackground(WjpwdInfo... params) {
		// Only the first WjpwdInfo passed to execute is used.
		WjpwdInfo info = params[0];
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("phone", info.phone);
		mp.put("code", info.code);
		mp.put("idcard", info.idcard);
		mp.put("password", info.password);

		String res = HttpUtils.getHttpStringByPOST(Const.url + "WjpwdServlet", mp);
		SignInfoEntity entity = null;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
			} catch (Exception e) {
			}
		}
		// Also covers a reply that parsed but had no resultCode, so the unboxing in onPostExecute
		// never sees null.
		if (entity == null || entity.getResultCode() == null) {
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("报文解析失败!");
		}
		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) {
			loading.dismiss();
		}
		TabToast.makeText(activity, res.getMessage());
		// 重设成功回到登录页面
		if (res.getResultCode() == 0) {
			activity.finish();
		}
		super.onPostExecute(res);
	}

	/**
	 * 重设密码信息
	 */
	public static class WjpwdInfo {
		private String phone;
		private String code;
		private String idcard;
		private String password;

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setIdcard(String idcard) {
			this.idcard = idcard;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
