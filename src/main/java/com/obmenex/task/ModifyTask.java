/*
 * Posts a password change to ModifyPass. execute must receive the new password, the old password
 * and saru in that order. The reply is parsed into a SignInfoEntity with the same code-3 fallback
 * as the other tasks. onPostExecute dismisses the caller's dialog and toasts either a success text
 * or the server's message.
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

public class ModifyTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private ProgressDialog	loading	= null;
	private Activity		activity;

	public ModifyTask(Activity activity, ProgressDialog progressdialog) {
		this.activity = activity;
		loading = progressdialog;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		// Argument order matters: params[0] is sent as newpass and params[1] as oldpass; fewer
		// than three values throws.
		mp.put("newpass", params[0]);
		mp.put("oldpass", params[1]);
		mp.put("saru", params[2]);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "ModifyPass", mp);
		SignInfoEntity entity;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
				// A null or codeless parse is treated like malformed JSON, so onPostExecute can
				// unbox the code without a null check.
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
		// Any non-zero code, including the local 3, toasts getMessage.
		if (res.getResultCode() == 0) {
			TabToast.makeText(activity, "修改密码成功");
		} else {
			TabToast.makeText(activity, res.getMessage());
		}
		super.onPostExecute(res);
	}

}
