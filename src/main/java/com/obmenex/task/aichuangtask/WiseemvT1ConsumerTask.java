/*
 * Sends a magnetic-stripe card purchase to the BBPosBankCardComsumerServlet endpoint and opens
 * PaymentFinish if it succeeds. doInBackground builds the form from the stored sign-in config, a
 * liushui value and ten caller strings, then posts it. A null or unparsable reply becomes a
 * NetResult with code "03". onPostExecute then runs on the UI thread, dismisses the dialog and
 * branches on the result code. RFBApplication.money and RFBApplication.cankaohao are static fields
 * that other code can also read.
 */
package com.obmenex.task.aichuangtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 爱创拖宝消费
 */
public class WiseemvT1ConsumerTask extends AsyncTask<String, LoadingDialog, NetResult>{

	private Activity activity;
	private String logkey = "com.obmenex.task.aichuangtask.WiseemvT1ConsumerTask";
	private ProgressDialog loading = null;
	
	/**
	 * The dialog may be null. This task only dismisses it and never shows it.
	 */
	public WiseemvT1ConsumerTask(Activity ac,ProgressDialog pr){
		activity = ac;
		loading = pr;
	}
	
	@Override
	protected NetResult doInBackground(String... params) {
		// params must hold at least ten entries in this order: money, track 2, its length, track
		// 3, its length, password random, password cipher, PSAM number, work key and c47. Fewer
		// throws ArrayIndexOutOfBoundsException on the worker thread.
		Map<String,String> mp = new HashMap<String, String>();
		//SignInfo
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());
		mp.put("liushui", liushui);
		mp.put("pici", signentity.getLordnum());
		mp.put("money", params[0]);//消费
		// The amount is stored globally before the request is sent, so it is set even when the
		// payment later fails.
		RFBApplication.money = params[0];
		mp.put("twoTrack", params[1]);//二磁道
		mp.put("twoLen", params[2]);//二磁道长度
		
		//增加标识
		mp.put("BankMark", "2");
		
		mp.put("threeTrack", params[3]);//三磁道
		mp.put("threeLen", params[4]);//三磁道长度
		mp.put("passwordRandom", params[5]);//密码密钥
		mp.put("passinfo", params[6]);//密钥密文
		mp.put("psamNo", params[7]);
		mp.put("workKey", params[8]);
		mp.put("c47", params[9]);
		String res = HttpUtils.getHttpStringByPOST(Const.url+"BBPosBankCardComsumerServlet", mp);
		NetResult entity;
		// A null reply and a reply Gson cannot parse both end up as code "03" with the same
		// message, which onPostExecute shows as a failure toast.
		if (res!=null) {
			try {
				entity = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				 entity = new NetResult();
				 entity.setResultCode("03");
				 entity.setMessage("报文解析失败!,网络故障");
			}
		}else{
			entity  = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!,网络故障");
		}
	
		LogUtil.w(logkey, "消费返回:"+(entity != null ? entity.getResultCode() : null));
		return entity;
	}
	
	@Override
	protected void onPostExecute(NetResult res) {
		if (loading!=null) {
			loading.dismiss();
		}
		if(res == null){
			TabToast.makeText(activity, "网络异常,未收到反馈");
		}else{
			// "0" and "00" both count as success; a missing or other code shows the message.
			if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
				// cankaohao is replaced only on success, so after a failure it keeps its earlier
				// value.
				RFBApplication.cankaohao = res.getCankaohao();
				Intent intent = new Intent();
				intent.setClass(activity, PaymentFinish.class);
				activity.startActivity(intent);
			}else{
				TabToast.makeText(activity,res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
