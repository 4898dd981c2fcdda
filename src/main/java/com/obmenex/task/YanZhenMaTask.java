/*
 * Asks GetCodeServlet to send a verification code. A single YanZhenMaInfo supplies the phone and a
 * type, which are posted with the brand constant. A null reply or bad JSON becomes a local entity
 * with code 3. On the UI thread the dialog is dismissed and the message is toasted, whatever the
 * code.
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
 * 获取验证码
 */
public class YanZhenMaTask extends
		AsyncTask<YanZhenMaTask.YanZhenMaInfo, LoadingDialog, SignInfoEntity> {

	private Activity activity;
	private ProgressDialog loading = null;

	public YanZhenMaTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	protected SignInfoEntity doInBackground(YanZhenMaInfo... params) {
		Map<String, String> mp = new HashMap<String, String>();
		// Only the first argument is used. Calling execute with none throws on the worker thread.
		YanZhenMaInfo mInfo = params[0];
		mp.put("phone", mInfo.getPhone());
		mp.put("barnd", Const.barnd);
		mp.put("type", mInfo.getType());

		String res = HttpUtils.getHttpStringByPOST(Const.url + "GetCodeServlet",
				mp);

		SignInfoEntity entity = null;
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, SignInfoEntity.class);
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
			// This message has one more '!' than the parse-failure message, so a missing reply can
			// be told apart from bad JSON on screen.
			entity.setMessage("报文解析失败!!");
		}

		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) {
			loading.dismiss();
		}

		// Both branches toast the same message, so the user sees success and failure only through
		// its text.
		if (res.getResultCode() == 0) {
			TabToast.makeText(activity, res.getMessage());
		} else {
			TabToast.makeText(activity, res.getMessage());
		}

		super.onPostExecute(res);
	}

	
	/**
	 * This class is static, so callers can build it without a task instance. Unset fields stay
	 * null and go into the form as null values.
	 */
	public static class YanZhenMaInfo {
		private String phone;
		private String type;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
