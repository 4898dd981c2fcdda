/*
 * Sends a bank-card purchase to BankCardComsumerServlet built from a map of card-reader values
 * passed to execute. Each map key is renamed to the field the servlet expects, and saru, batch and
 * terminal from the stored config are added along with a serial number from
 * ORMUtil.getLiushui_Add. The parsed ResponseResult, or a code-3 fallback, goes to onPostExecute,
 * which only dismisses the dialog. Callers therefore see the result by overriding onPostExecute or
 * through AsyncTask.get().
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.entity.Const;
import com.obmenex.entity.ResponseResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.views.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡消费的task
 *
 */
public class NewLinePaymentTask extends AsyncTask<Map<String, String>, LoadingDialog, ResponseResult> implements Serializable {

	private BankPWActivity.PayOver payOver;
	/**
	 * 线下支付返回key
	 */
	public static final int	PAYMENT_LINE	= 2;
	private String			logkey			= "com.obmenex.task.NewLinePaymentTask";
	private ProgressDialog	loading			= null;
	private Activity		activity;

	public NewLinePaymentTask(Activity activity, ProgressDialog progressdialog) {
		this.activity = activity;
		this.loading = progressdialog;
	}

	@Override
	protected ResponseResult doInBackground(Map<String, String>... params) {
		SignInfoEntity entity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		// Only the first map is read, and its key names must match exactly; a missing key puts a
		// null value into the form.
		Map<String, String> map = params[0];
		Map<String, String> mp = new HashMap<String, String>();
		// Example renaming: "cardNumber" is sent as c2, "PanSeqNo" as c23, "track55" as c55,
		// "expiryDate" as c14 and "pinblock" as c52.
		mp.put("twoTrack", map.get("encTrack2"));
		mp.put("twoLen", map.get("track2Length"));
		mp.put("threeTrack", map.get("track3"));
		mp.put("threeLen", map.get("track3Length"));
		mp.put("c52", map.get("pinblock"));
		mp.put("saru", entity.getSaruNum());
		mp.put("liushui", liushui);
		mp.put("pici", entity.getLordnum());
		mp.put("term", entity.getTermNum());
		mp.put("money", map.get("money"));
		mp.put("c2", map.get("cardNumber"));
		mp.put("comsumertype", map.get("CardType"));
		mp.put("c23", map.get("PanSeqNo"));
		mp.put("c55", map.get("track55"));
		mp.put("c14", map.get("expiryDate"));
		String res = HttpUtils.getHttpStringByPOST(Const.url + "BankCardComsumerServlet", mp);
		ResponseResult result;
		if (res != null) {
			try {
				// No null-code check is made on a parsed reply, so a reply without a code passes
				// through with a null code.
				result = new Gson().fromJson(res, ResponseResult.class);
			} catch (Exception e) {
				// The fallback is a SignInfoEntity, which the ResponseResult variable can hold.
				result = new SignInfoEntity();
				result.setResultCode(3);
				result.setMessage("报文解析失败!");
			}
		} else {
			result = new SignInfoEntity();
			result.setResultCode(3);
			result.setMessage("报文解析失败!");
		}
		// Only the result code is logged, not the request or reply body.
		LogUtil.w(logkey, "返回的东西是" + (result != null ? result.getResultCode() : null));
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult res) {
		if (loading != null) { // 关闭加载进度框
			loading.dismiss();
		}
		super.onPostExecute(res);
	}

}
