/*
 * Submits a payment confirmation to YBT1BankCardConsumer with the amount, a shortened order id and
 * the payment verification code. The stored batch, merchant and terminal numbers and a new serial
 * number are added to the request. On an all-zero result code it closes the current screen and
 * opens PaymentFinish; otherwise it shows the server message or a generic failure toast.
 */
package com.obmenex.task.ybpayment;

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

public class YBConsumerTask extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;
	public YBConsumerTask(Activity act, ProgressDialog loading) {
		this.activity = act;
		this.loading = loading;
	}

	private ProgressDialog loading = null;

	@Override
	protected NetResult doInBackground(String... parms) {
		//上送:money金额,orderid订单号(去掉前14位),validate支付验证码
		Map<String, String> map = new HashMap<String, String>();
		map.put("money", parms[0]);//金额
		// Drops the first 14 characters, so a 20-character id keeps only its last 6. An id shorter
		// than 14 characters throws StringIndexOutOfBoundsException.
		map.put("orderid", parms[1].substring(14, parms[1].length()));//订单号/截取
		map.put("validate", parms[2]);//支付验证码
		


		// 取参数,商户号,终端号,批次号,流水号
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		map.put("pici", signentity.getLordnum());//批次号
		map.put("liushui", liushui);//流水号
		map.put("saru", signentity.getSaruNum());// 商户号
		map.put("term", signentity.getTermNum());// 终端号
		map.put("type", "1");//终端类型

		String res = HttpUtils.getHttpStringByPOST(Const.url+"YBT1BankCardConsumer", map);
		NetResult entity = null;
		
		
		// 解析返回的json
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, NetResult.class);
			} catch (Exception e) {
				entity = new NetResult();
				// This failure result sets errorcode and returnMessage, not the resultCode and
				// message fields that onPostExecute reads.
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

	@Override
	protected void onPostExecute(NetResult res) {
		if (loading != null)
			loading.dismiss();
		// A null result code is caught here, before matches() is called on it.
		if (res == null||res.getResultCode()==null ) {
			TabToast.makeText(activity, "支付失败:!!");
		} else {
			if (res.getResultCode().matches("0+")) {
				// finish() only marks this screen to close, so the activity is still usable as the
				// context for the startActivity call below.
				activity.finish();
				Intent intent = new Intent();
				intent.setClass(activity, PaymentFinish.class);
				activity.startActivity(intent);

			} else {
				TabToast.makeText(activity, res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
