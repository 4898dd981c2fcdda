/*
 * Posts registration details to RegisterServlet off the main thread and turns the reply into a
 * SignInfoEntity. doInBackground builds a form from a RegisterInfo and sends it. A missing or
 * unreadable reply, or one without a code, is replaced with a result code 3 entity carrying a
 * parse-failure message, so onPostExecute always gets a code. onPostExecute runs on the main
 * thread; it closes the supplied progress dialog, shows the server message, and finishes the
 * calling activity on code 0.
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
 * 注册
 */
public class RegisterTask extends
		AsyncTask<RegisterTask.RegisterInfo, LoadingDialog, SignInfoEntity> {

	private Activity activity;
	private ProgressDialog loading = null;

	public RegisterTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	protected SignInfoEntity doInBackground(RegisterInfo... params) {
		// 参数名与RegisterInfo的属性名一致，另加品牌
		RegisterInfo info = params[0];
		// Only the first argument is read, so execute must be given at least one RegisterInfo. Any
		// field left unset goes into the form as null.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("phone", info.phone);
		mp.put("password", info.password);
		mp.put("code", info.code);// 短信验证码
		mp.put("accountName", info.accountName);
		mp.put("idCard", info.idCard);
		mp.put("card", info.card);// 银行卡号
		mp.put("bankId", info.bankId);
		mp.put("prodive", info.prodive);// 省Id
		mp.put("city", info.city);
		mp.put("sn", info.sn);
		mp.put("barnd", Const.barnd);

		String res = HttpUtils.getHttpStringByPOST(Const.url + "RegisterServlet", mp);
		SignInfoEntity entity = null;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
			} catch (Exception e) {
			}
		}
		// The null-code check also catches JSON that parsed but had no resultCode.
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
		// 注册成功关闭注册页面
		if (res.getResultCode() == 0) {
			activity.finish();
		}
		super.onPostExecute(res);
	}

	/**
	 * 注册信息
	 */
	public static class RegisterInfo {
		private String phone;
		private String password;
		private String code;
		private String accountName;
		private String idCard;
		private String card;
		private String bankId;
		private String prodive;
		private String city;
		private String sn;

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}

		public void setCard(String card) {
			this.card = card;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public void setProdive(String prodive) {
			this.prodive = prodive;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}
	}
}
