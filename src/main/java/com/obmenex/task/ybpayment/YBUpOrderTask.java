/*
 * Uploads a card order to YBT1UpOrderBankCardConsumer before payment, sending phone, amount, card
 * number, verification code, CVV2, a URL-encoded name and an ID number. The stored batch, merchant
 * and terminal numbers and a new serial number are sent with them. RFBApplication.cankaohao is set
 * before the request goes out. The amount and verification code are held in fields during
 * doInBackground and copied to RFBApplication only when onPostExecute sees a zero result, so a
 * later payment step can read them.
 */
package com.obmenex.task.ybpayment;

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

public class YBUpOrderTask extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;

	public YBUpOrderTask(Activity act, ProgressDialog loading) {
		this.activity = act;
		this.loading = loading;
	}

	private ProgressDialog loading = null;
	private String logkey = "com.obmenex.task.ybpayment.YBUpOrderTask";
	/**
	 * Written on the background thread and read in onPostExecute. AsyncTask makes those writes
	 * visible to the UI thread.
	 */
	String money = "";
	String validate = "";

	@Override
	protected NetResult doInBackground(String... parms) {
		// 上送:手机号,金额,银行卡号,支付验证码,cvv2,姓名,身份证号
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", parms[0]);// 手机号
		money = parms[1];
		map.put("money", money);// 金额

		// 取参数,商户号,终端号,批次号,流水号
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		map.put("pici", signentity.getLordnum());// 批次号
		map.put("liushui", liushui);// 流水号
		map.put("saru", signentity.getSaruNum());// 商户号
		map.put("term", signentity.getTermNum());// 终端号

		map.put("bankCard", parms[2]);// 银行卡号
		validate = parms[3];
		map.put("validate", validate);// 支付验证码
		map.put("cvv2", parms[4]);// cvv2
		try {
			// The name is URL-encoded as UTF-8 before it is put in the form. If encoding throws,
			// no name entry is sent.
			map.put("name", URLEncoder.encode(parms[5], "UTF-8"));// 姓名
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("certno", parms[6]);// 身份证号

		// The reference is a plain concatenation, so terminal "T1", batch "000001" and serial
		// "000123" give "T1000001000123".
		RFBApplication.cankaohao = signentity.getTermNum() + signentity.getLordnum() + liushui;// 终端号+批次号+流水号

		String res = HttpUtils.getHttpStringByPOST(Const.url + "YBT1UpOrderBankCardConsumer", map);
		NetResult entity = null;

		// 解析返回的json
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, NetResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				entity = new NetResult();
				entity.setResultCode("03");
				entity.setMessage("报文解析失败!~");
			}
		} else {
			entity = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!!");
		}
		LogUtil.w(logkey, "res:" + (entity != null ? entity.getResultCode() : null));

		return entity;
	}

	@Override
	protected void onPostExecute(NetResult res) {
		if (loading != null)
			loading.dismiss();
		try {
			// parseInt accepts "0" or "00" as success. A null or non-numeric code, or a null res,
			// throws and lands in the catch below.
			if (Integer.parseInt(res.getResultCode()) == 0) {
				RFBApplication.money = money;
				RFBApplication.validate = validate;
				TabToast.makeText(activity, "成功,请支付!");
				// Success returns early, so the toast is the only feedback and no screen is
				// opened.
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
