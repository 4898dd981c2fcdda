/*
 * Submits an order with card and holder details ahead of payment, and keeps what the payment step
 * needs in RFBApplication statics. doInBackground reads seven positional parameters: phone, money,
 * card, validate, cvv2, name and certificate number. It adds batch, serial, saru and terminal from
 * ORMUtil, posts to ZYT1UpOrderBankCardConsumer and maps the reply to a NetResult. onPostExecute
 * treats code 89 as acceptance.
 */
package com.obmenex.task.zypayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上单任务
 * 
 * 
 */
public class ZYUpOrderTask extends AsyncTask<String, LoadingDialog,
		NetResult> {
	private String logkey = "com.obmenex.task.zypayment.ZYUpOrderTask";
	private Activity activity;
	private ProgressDialog loading = null;
	/**
	 * Set in doInBackground and read in onPostExecute, which hands them to RFBApplication on code
	 * 89.
	 */
	String money = "";
	String validate = "";

	public ZYUpOrderTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	protected NetResult doInBackground(String... params) {

		Map<String, String> mp = new HashMap<String, String>();
		mp.put("phone", params[0]);
		money = params[1];
		mp.put("money", money);

		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("pici", signentity.getLordnum());
		mp.put("liushui", liushui);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());

		mp.put("bankCard", params[2]);
		validate = params[3];
		mp.put("validate", validate);
		mp.put("cvv2", params[4]);

		try {
			mp.put("name", URLEncoder.encode(params[5], "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mp.put("certno", params[6]);

		// Provisional reference made of the terminal number, the batch and the new serial joined
		// together; on code 89 the server message replaces it.
		RFBApplication.cankaohao = signentity.getTermNum()+signentity.getLordnum()+liushui;

		String res = HttpUtils.getHttpStringByPOST(Const.url+"ZYT1UpOrderBankCardConsumer", mp);
		LogUtil.w(logkey, "res:" + res);

		NetResult entity = null;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				entity = new NetResult();
				// Local failures use "03", which parses to 3, so they reach the ordinary toast
				// branch.
				entity.setResultCode("03");
				entity.setMessage("报文解析失败!~");
			}
		} else {
			entity = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!!");
		}
		return entity;
	}

	protected void onPostExecute(NetResult res) {
		if (loading != null) {
			loading.dismiss();
		}
		try {
			// parseInt accepts leading zeros, so "089" counts too. A null or non-numeric code
			// throws into the catch, and the success path returns before super.onPostExecute.
			if (Integer.parseInt(res.getResultCode()) == 89) {
				RFBApplication.cankaohao = res.getMessage();
				RFBApplication.money = money;
				RFBApplication.validate = validate;
				TabToast.makeText(activity, "成功,请支付!");
				return;
			} else {
				TabToast.makeText(activity, res.getMessage());
			}
		} catch (Exception e) {
			TabToast.makeText(activity, res != null ? res.getMessage() : "网络异常,未收到反馈");
		}

		super.onPostExecute(res);
	}
}
