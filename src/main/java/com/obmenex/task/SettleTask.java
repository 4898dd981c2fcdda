/*
 * Posts a withdrawal of the amount in params[0] for the saru stored under "config_saru" to
 * SettleServlet. On result code 0 it toasts the reply and starts a QueryInfoTask with a new
 * progress dialog, so the balance views are refreshed after the withdrawal. A null, unparseable or
 * codeless reply becomes code 3 and its message is toasted.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起提现请求
 *
 */
public class SettleTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private ProgressDialog progressDialog = null;
	private Activity activity;

	public SettleTask(Activity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		SignInfoEntity entity = null;
		String saru = null;
		try {
			saru = SharedPreferencesUtil.getInstance(activity).getStringValue("config_saru");
		} catch (Exception e) {
			// If reading the preference throws, null is returned and onPostExecute does nothing.
			return entity;
		}
		mp.put("money", params[0]);
		mp.put("saru", saru);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "SettleServlet", mp);
		// The raw reply is logged before the null check, so a null reply is logged as well.
		LogUtil.e(toString(), res);
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
				// A null or codeless parse is routed to the catch, so onPostExecute can unbox the
				// code.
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
		if (res != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (res.getResultCode() == 0) {
				TabToast.makeText(activity, res.getMessage());
				/** 更新用户数据 **/
				progressDialog = ProgressDialog.show(activity, "请等待...", "正在操作...");
				QueryInfoTask info = new QueryInfoTask(activity, progressDialog);
				// The saru for the refresh comes from ORMUtil.getConfig, not from the preference
				// used for the withdrawal.
				info.execute(new String[] { ORMUtil.getConfig(activity).getSaruNum() });
			} else {
				TabToast.makeText(activity, res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
