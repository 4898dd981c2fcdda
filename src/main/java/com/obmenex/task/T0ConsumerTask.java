/*
 * Sends the card-payment request to T0BankCardConsumer once UpOrderTask has uploaded the order.
 * doInBackground saves the batch, serial, card and order arguments into fields. AsyncTask runs
 * onPostExecute only after doInBackground returns, so those fields are visible there. The reply is
 * parsed into the nested ResponseResult, whose result code is a string. Code 0 publishes receipt
 * values to static RFBApplication fields and opens PaymentFinish. Any other code, or a code that
 * isn't a number, toasts the message.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.RfbUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 预刷卡申请
 */
public class T0ConsumerTask extends AsyncTask<String, LoadingDialog, T0ConsumerTask.ResponseResult>{

	private Activity activity;
	private ProgressDialog loading = null;
	private String pici;
	private String liushui;
	private String bankCard;
	private String order;

	public T0ConsumerTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.w(toString(), "值" + msg);
		}
	};

	/**
	 * params needs five entries: card track at 0, batch at 1, serial at 2, merchant at 3 and order
	 * at 4.
	 */
	@Override
	protected ResponseResult doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		bankCard = params[0];
		mp.put("twoTrack", bankCard);
		mp.put("workKey", bankCard);
		// 批次号
		pici = params[1];
		mp.put("pici", pici);
		// 流水号
		liushui = params[2];
		mp.put("liushui", liushui);
		// 商户号
		mp.put("saru", params[3]);
		// 订单号
		order = params[4];
		mp.put("order", order);

		// cvv2
		mp.put("cvv2", "655");
		mp.put("check", "111111");
		// 有效期
		mp.put("validate", "1509");
		mp.put("twoLen", "27");
		
		
		ResponseResult entity = null;

		String res = HttpUtils.getHttpStringByPOST(Const.url
				+ "T0BankCardConsumer", mp);

		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, ResponseResult.class);
				// The thrown exception is caught below, so an empty reply gets the same "03"
				// failure entity as unparsable JSON.
				if (entity == null)// an empty reply
					throw new IllegalStateException(res);

			} catch (Exception e) {
				entity = new ResponseResult();
				// "03" parses to 3 in onPostExecute, so it always takes the failure branch.
				entity.setResultCode("03");
				entity.setMessage("报文解析失败!");
			}
		} else {
			entity = new ResponseResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!");
		}

		return entity;
	}

	@Override
	protected void onPostExecute(ResponseResult res) {

		if (loading != null) {
			loading.dismiss();
		}
		// The 999 default sends a null or non-numeric code to the failure branch. For example,
		// "00" parses to 0 and succeeds, "03" parses to 3 and fails, and "ok" throws and stays
		// 999.
		int flag = 999;
		try {
			flag = Integer.parseInt(res.getResultCode());
		} catch (Exception e) {
		}

		// 成功转到成功页面，签购单的批次、凭证号取本订单的，参考号取平台返回的
		if (flag == 0) {
			RFBApplication.pici = pici;
			RFBApplication.vouchen_no = liushui;
			RFBApplication.cankaohao = res.getCankaohao();
			// Only the masked form of the card number is kept for the receipt.
			RFBApplication.card_number = RfbUtil.maskCardNumber(bankCard);//卡号
			Intent intent = new Intent();
			intent.setClass(activity, PaymentFinish.class);
			activity.startActivity(intent);
		} else {
			TabToast.makeText(activity, res.getMessage());
		}

		super.onPostExecute(res);
	}
	
	/**
	 * resultCode is a String here, unlike SignInfoEntity's numeric code, which is why
	 * onPostExecute converts it. cankaohao has no setter, so it is only filled from the JSON
	 * reply.
	 */
	public class ResponseResult {
		public ResponseResult(){}
		public ResponseResult(String resultCode, String message){
			this.resultCode = resultCode;
			this.message = message;
		}
		private String resultCode;
		private String message;
		private String cankaohao;
		public String getCankaohao() {
			return cankaohao;
		}
		public String getResultCode() {
			return resultCode;
		}
		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
}
