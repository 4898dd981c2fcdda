/*
 * Uploads an order to T0UpOrderServlet with phone, amount, batch, serial and merchant. It saves
 * the amount to RFBApplication.money for the receipt and keeps the card and other inputs in
 * fields. On code 0 it leaves the loading dialog open and starts a T0ConsumerTask with the same
 * dialog, and that task dismisses it when done. On any other code it dismisses the dialog and
 * toasts the message.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传订单，成功后发起预刷卡申请
 */
public class UpOrderTask extends AsyncTask<String, LoadingDialog, SignInfoEntity>{

	private Activity activity;
	private ProgressDialog loading = null;

	public UpOrderTask(Activity activity, ProgressDialog loading) {
		this.activity = activity;
		this.loading = loading;
	}
	String liushui;
	String pici;
	
	String card = "";
	String name = "";
	String idcard = "";
	String saru = "";
	
	/**
	 * params needs eight entries: phone, amount, batch, serial, merchant, card, name and id
	 * number, in that order.
	 */
	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("phone", params[0]);
		mp.put("money", params[1]);
		// This is set before the request, so it changes even when the upload fails.
		RFBApplication.money = params[1];// 签购单金额
		//批次号
		pici = params[2];
		mp.put("pici", pici);
		//流水号
		liushui = params[3];
		mp.put("liushui", liushui);
		//商户号
		saru = params[4];
		mp.put("saru", saru);
		card = params[5];
		name = params[6];
		idcard = params[7];
		
		String res = HttpUtils.getHttpStringByPOST(Const.url
				+ "T0UpOrderServlet", mp);

		SignInfoEntity entity = null;
		if (res != null) {
			try{
				// 解析返回值
				Gson gson = new Gson();
				entity = gson.fromJson(res, SignInfoEntity.class);
				if (entity == null || entity.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(res);
			}catch(Exception e){
				entity = new SignInfoEntity();
				entity.setResultCode(3);
				entity.setMessage("报文解析失败!");
			}
		}else{
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("报文解析失败!");
		}
		
		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {

		// Unboxing is safe, because doInBackground always returns an entity with a code.
		if(res.getResultCode() == 0){
			// The same dialog is handed on so it stays visible across both requests.
			T0ConsumerTask consumerTask = new T0ConsumerTask(activity, loading);
			consumerTask.execute(card, pici, liushui, saru, liushui);
		}else{
			if(loading!=null){
				loading.dismiss();
			}
			TabToast.makeText(activity, res.getMessage());
		}
		
		super.onPostExecute(res);
	}

}
