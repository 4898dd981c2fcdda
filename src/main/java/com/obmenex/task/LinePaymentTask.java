/*
 * Sends a card-swipe purchase to TftBankCardConsumerServlet and reports the outcome through a
 * BankPWActivity.PayOver callback. The request uses the track data, work key and amount held on
 * RFBApplication plus the bankP string given to the constructor. doInBackground adds saru, batch
 * and terminal from the stored config and a serial number from ORMUtil.getLiushui_Add.
 * onPostExecute dismisses the caller's dialog and chooses paysuccess, passError or payError by
 * result code. The application fields are read on the background thread, so they must be set
 * before execute is called.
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
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡消费的task
 *
 */
public class LinePaymentTask extends AsyncTask<String, LoadingDialog, ResponseResult> implements Serializable {

	/**
	 * 线下支付返回key
	 */
	public static final int	PAYMENT_LINE	= 1;
	/**
	 * Tag used for every LogUtil call in this task.
	 */
	private String			logkey			= "com.obmenex.task.LinePaymentTask";
	private ProgressDialog	loading			= null;
	private Activity		activity;
	private BankPWActivity.PayOver	payOver;
	private RFBApplication	application;
	private String			bankP;

	public LinePaymentTask(Activity activity, ProgressDialog progressdialog, BankPWActivity.PayOver payOver, String bankP) {
		this.activity = activity;
		this.loading = progressdialog;
		this.payOver = payOver;
		this.bankP = bankP;
		// The cast requires the activity's Application to be an RFBApplication.
		application = (RFBApplication) activity.getApplication();
	}

	@Override
	protected ResponseResult doInBackground(String... params) {
		// The config entity supplies saru, pici (from getLordnum) and term; liushui comes from a
		// separate ORMUtil call.
		SignInfoEntity entity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("twoTrack", application.cardTrack2);
		mp.put("twoLen", application.cardTrack2Len);
		mp.put("threeTrack", application.cardTrack3);
		mp.put("threeLen", application.cardTrack3Len);
		mp.put("passinfo", bankP);
		mp.put("workKey", application.work);
		mp.put("saru", entity.getSaruNum());
		mp.put("liushui", liushui);
		mp.put("pici", entity.getLordnum());
		mp.put("term", entity.getTermNum());
		mp.put("money", application.money);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "TftBankCardConsumerServlet", mp);
		ResponseResult result;
		if (res != null) {
			try {
				// Unlike the SignInfoEntity tasks, a parsed reply is not checked for a null result
				// code here; onPostExecute handles that case instead.
				result = new Gson().fromJson(res, ResponseResult.class);
			} catch (Exception e) {
				// A SignInfoEntity is used as the fallback because it can be assigned to the
				// ResponseResult variable.
				result = new SignInfoEntity();
				// A null or unparseable reply gets code 3, so onPostExecute takes the passError
				// branch, the same one a server-sent code 3 takes.
				result.setResultCode(3);
				result.setMessage("报文解析失败!");
			}
		} else {
			result = new SignInfoEntity();
			result.setResultCode(3);
			result.setMessage("报文解析失败!");
		}
		LogUtil.w(logkey, "返回的东西是" + (result != null ? result.getResultCode() : null));
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult res) {
		if (loading != null) {
			loading.dismiss();
		}
		// A null result or null code shows only the contact-support toast and never calls payOver.
		if (res != null && res.getResultCode() != null) {
			if (res.getResultCode() == 0) {
				// The reference number is stored on the application before paysuccess runs, so the
				// callback can already read it.
				application.cankaohao = res.getCankaohao();
				payOver.paysuccess();
			} else if (res.getResultCode() == 3) {
				payOver.passError();
			} else {
				LogUtil.w(logkey, "获取的金额" + res.getResultCode());
				TabToast.makeText(activity, res.getMessage());
				payOver.payError(res.getMessage());
			}
			super.onPostExecute(res);
		} else {
			TabToast.makeText(activity, "交易失败,请联系客服");
		}
	}

}
