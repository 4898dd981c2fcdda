/*
 * Registers an order for a card purchase with the MBT1UpOrderBankCardConsumer endpoint.
 * doInBackground builds an order id from term, batch and liushui, stores the amount, card number
 * and that id in RFBApplication, and posts seven caller values. onPostExecute treats a result code
 * that parses to 0 as success. It then replaces cankaohao with the server message and saves money
 * and validate for a later step.
 */
package com.obmenex.task.mbpayment;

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
 * 获取订单号
 */
public class MBUpOrderTask  extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;
	private String logkey = "com.obmenex.task.mbpayment.MBUpOrderTask";
	private ProgressDialog loading = null;
	/**
	 * money and validate are written in doInBackground and read in onPostExecute, which AsyncTask
	 * runs afterwards on the UI thread.
	 */
	String money="";
	String validate="";
	public MBUpOrderTask(Activity ac, ProgressDialog pr) {
		activity = ac;
		loading = pr;
	}

	@Override
	protected NetResult doInBackground(String... params) {
		Map<String, String> hp = new HashMap<String, String>();
		
		// params needs seven entries in this order: phone, money, card number, validate, cvv2,
		// name and certno.
		hp.put("phone", params[0]);//预存手机号码
		money = params[1];
		hp.put("money", money);//交易金额
		RFBApplication.money =money;//保存金额
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		hp.put("pici", signentity.getLordnum());
		hp.put("liushui", liushui);
		hp.put("saru",signentity.getSaruNum());
		hp.put("term", signentity.getTermNum());
		hp.put("bankCard", params[2]);//交易卡号
		RFBApplication.cardNum= params[2];
		// The order id is a plain concatenation of term, batch and liushui. For example, "T01" +
		// "000002" + "000123" gives "T01000002000123", and the same string is stored as cankaohao
		// below.
		hp.put("orderid", signentity.getTermNum()+signentity.getLordnum()+liushui);
		validate = params[3];
		hp.put("validate", validate);//交易卡有效期
		hp.put("cvv2", params[4]);//交易卡cvv2
		try {
			// The name is URL-encoded as UTF-8 before posting. If encoding throws, no name entry
			// is sent.
			hp.put("name", URLEncoder.encode(params[5],"UTF-8"));//真实姓名
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.put("certno", params[6]);//身份证号
		RFBApplication.cankaohao = signentity.getTermNum()+signentity.getLordnum()+liushui;
		String res = HttpUtils.getHttpStringByPOST(Const.url + "MBT1UpOrderBankCardConsumer", hp);
		LogUtil.e(logkey, "res:"+res);
		NetResult nr;
		if (res != null) {
			try {
				nr = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				nr = new NetResult();
				nr.setResultCode("03");
				nr.setMessage("报文解析失败!~");
			}
		} else {
			nr = new NetResult();
			nr.setResultCode("03");
			nr.setMessage("报文解析失败!!");
		}
		return nr;
	}

	@Override
	protected void onPostExecute(NetResult res) {
		if (loading != null) {
			loading.dismiss();
		}
		try {
			// "0" and "00" both parse to 0. A null res throws NullPointerException, and a null or
			// non-numeric code throws NumberFormatException; the catch below turns both into a
			// toast.
			if (Integer.parseInt(res.getResultCode())==0) {
				RFBApplication.cankaohao = res.getMessage();//获取订单号
				LogUtil.e(logkey, "保存参考号" + RFBApplication.cankaohao);
				RFBApplication.money = money;
				RFBApplication.validate =validate;
				TabToast.makeText(activity, "下发验证码成功,请支付!");
				// Success returns early, so super.onPostExecute runs only on the failure paths.
				return;
			}else{
				TabToast.makeText(activity, res.getMessage());
			}
		} catch (Exception e) {
			TabToast.makeText(activity, res != null ? res.getMessage() : "网络异常,未收到反馈");
		}

		super.onPostExecute(res);
	};

}
