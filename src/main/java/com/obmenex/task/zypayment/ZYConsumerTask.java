/*
 * Runs a card consumption request off the UI thread and reports the outcome on it. doInBackground
 * takes money, order id and validate as its first three parameters. It adds batch, terminal, saru
 * and a freshly incremented serial number from ORMUtil, posts the map to the ZYT1BankCardConsumer
 * endpoint and turns the reply into a NetResult. onPostExecute then dismisses the caller's
 * progress dialog and either opens PaymentFinish or shows a toast.
 */
package com.obmenex.task.zypayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 执行交易任务
 * 
 * 
 */
public class ZYConsumerTask extends AsyncTask<String, LoadingDialog,
		NetResult> {
	private Activity activity;
	private ProgressDialog loading = null;

	public ZYConsumerTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	protected NetResult doInBackground(String... params) {

		Map<String, String> mp = new HashMap<String, String>();
		mp.put("money", params[0]);
		mp.put("orderid", params[1]);
		mp.put("validate", params[2]);

		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		// Each call advances and saves the stored serial, so a request that later fails still uses
		// up one number.
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("pici", signentity.getLordnum());
		mp.put("liushui", liushui);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());

		mp.put("type", "1");// 消费
		String res = HttpUtils.getHttpStringByPOST(Const.url+"ZYT1BankCardConsumer", mp);
		NetResult entity = null;
		// A null reply and an unparsable reply both become a locally built result with error code
		// 3, so doInBackground never returns null.
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				entity = new NetResult();
				entity.setErrorcode(3);
				entity.setReturnMessage("报文解析失败!");
			}
		} else {
			entity = new NetResult();
			entity.setErrorcode(3);
			entity.setReturnMessage("报文解析失败!");
		}
		return entity;
	}

	protected void onPostExecute(NetResult res) {
		if (loading != null) {
			loading.dismiss();
		}
		// Only a non-null result code reaches the check; "0" or "00" opens PaymentFinish, and any
		// other code shows the server message.
		if (res != null && res.getResultCode() != null) {
			// The whole code must be zeros: "000" passes, while "01" or " 0" shows the message
			// instead.
			if (res.getResultCode().matches("0+")) {
				// 成功转到成功页面
				Intent intent = new Intent();
				intent.setClass(activity, PaymentFinish.class);
				activity.startActivity(intent);
			} else {
				TabToast.makeText(activity, res.getMessage());
			}
			super.onPostExecute(res);

		} else {
			TabToast.makeText(activity, "支付失败:!!");
		}
	}
}
