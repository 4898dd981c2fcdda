/*
 * Posts a card purchase to the MBT1BankCardConsumer endpoint and opens PaymentFinish when the
 * server answers with an all-zero result code. doInBackground combines five caller values with the
 * stored config, a liushui value and a fixed type of "1", then parses the reply with Gson.
 * onPostExecute dismisses the dialog and picks one of three outcomes.
 */
package com.obmenex.task.mbpayment;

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
 * 美邦消费
 */
public class MBConsumerTask  extends AsyncTask<String, LoadingDialog, NetResult>{

	private Activity activity;
	private ProgressDialog loading = null;
	
	/**
	 * The dialog may be null. It is only dismissed, in onPostExecute.
	 */
	public MBConsumerTask(Activity ac,ProgressDialog pr){
		activity = ac;
		loading = pr;
	}
	
	@Override
	protected NetResult doInBackground(String... params) {
		// params needs five entries in this order: money, orderid, validate, check and cvv2. Fewer
		// throws ArrayIndexOutOfBoundsException on the worker thread.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("money", params[0]);
		mp.put("orderid", params[1]);
		mp.put("validate", params[2]);
		mp.put("check", params[3]);
		mp.put("cvv2", params[4]);
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("pici", signentity.getLordnum());
		mp.put("liushui", liushui);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());
		mp.put("type", "1");
		String res = HttpUtils.getHttpStringByPOST(Const.url + "MBT1BankCardConsumer", mp);
		NetResult nr;
		// The fallback sets errorcode and returnMessage but leaves the result code null. A missing
		// or unparsable reply therefore takes the first branch of onPostExecute and shows the
		// generic failure toast.
		if (res != null) {
			try {
				nr = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				nr = new NetResult();
				nr.setErrorcode(3);
				nr.setReturnMessage("报文解析失败!");
			}
		} else {
			nr = new NetResult();
			nr.setErrorcode(3);
			nr.setReturnMessage("报文解析失败!");
		}
		return nr;
	}
	
	@Override
	protected void onPostExecute(NetResult res) {
		if(loading!=null){
			loading.dismiss();
		}
		// No result code (no answer or a bad one) fails as in YB/ZY; "0" or "00" is success, and
		// any other code shows the server message.
		if(res == null || res.getResultCode() == null){
			TabToast.makeText(activity, "支付失败:!!");
		}else if(res.getResultCode().matches("0+")){
			Intent intent =new Intent();
			intent.setClass(activity, PaymentFinish.class);
			activity.startActivity(intent);
		}else{
			TabToast.makeText(activity,res.getMessage());
		}
		super.onPostExecute(res);
	}
}
