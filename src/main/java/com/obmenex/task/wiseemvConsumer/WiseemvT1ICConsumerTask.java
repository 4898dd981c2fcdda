/*
 * Sends an IC chip card payment to BBPosBankICCardComsumerServlet in the background and handles
 * the reply on the UI thread. The request combines the stored merchant, terminal and batch
 * numbers, a new serial number and nine positional caller strings, including the encrypted online
 * data and the 5F24 and 5F34 tags. A null or unparsable reply becomes a NetResult with code "03".
 * On an all-zero code the receipt fields in RFBApplication are written first and PaymentFinish is
 * started afterwards; any other code shows the server message.
 */
package com.obmenex.task.wiseemvConsumer;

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
import com.obmenex.utils.RfbUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * IC-card form of the payment. On success it fills the receipt fields, as the stripe task does.
 */
public class WiseemvT1ICConsumerTask extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;
	private String logkey = "com.obmenex.task.wiseemvConsumer.WiseemvT1ICConsumerTask";
	/**
	 * As in the stripe task, the field initializer for loading runs before this body, so the
	 * passed dialog is kept, whether or not it is null.
	 */
	public WiseemvT1ICConsumerTask(Activity act, ProgressDialog loading) {
		this.activity = act;
		this.loading = loading;
	}

	private ProgressDialog loading = null;

	/**
	 * Argument order is amount, track 2, work key, PSAM number, encrypted online data, 5F24, 5F34,
	 * encrypted PIN and c47.
	 */
	@Override
	protected NetResult doInBackground(String... parms) {
		// 取参数,商户号,终端号,批次号,流水号
		Map<String, String> map = new HashMap<String, String>();
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);

		map.put("saru", signentity.getSaruNum());// 商户号
		map.put("term", signentity.getTermNum());// 终端号
		map.put("BankMark", "2");// 银行卡标识
		map.put("liushui", liushui);// 流水号
		map.put("pici", signentity.getLordnum());// 批次
		map.put("money", parms[0]);// 金额
		RFBApplication.money = parms[0];

		// 芯片磁条卡发送信息
		map.put("twoTrack", parms[1]);// 二磁道信息
		// Track 2 length is sent as the fixed value 32 instead of being taken from the caller.
		map.put("twoLen", "32");// 二磁道长度
		
		map.put("workKey", parms[2]);// 工作密钥
		map.put("psamNo", parms[3]);// psam终端序号

		// IC卡特殊信息
		map.put("encOnlineMessage", parms[4]);// 加密的后台数据
		map.put("5F24", parms[5]);
		map.put("5F34", parms[6]);//卡片序列号


		map.put("passinfo", parms[7]);// 操作加密密码
		map.put("c47", parms[8]);// 版本信息
		String res = HttpUtils.getHttpStringByPOST(Const.url+"BBPosBankICCardComsumerServlet", map);
		RFBApplication.vouchen_no = liushui;//单据号
		RFBApplication.pici = signentity.getLordnum();//批次号
		NetResult entity = null;
		
		
		// 解析返回的json
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, NetResult.class);
			} catch (Exception e) {
				entity = new NetResult();
				entity.setResultCode("03");
				entity.setMessage("报文解析失败!");
			}
		} else {
			entity = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!");
		}
		LogUtil.w(logkey,"消费返回:"+(entity != null ? entity.getResultCode() : null));
		return entity;
	}

	@Override
	protected void onPostExecute(NetResult res) {
		if (loading != null)
			loading.dismiss();
		if (res == null) {
			TabToast.makeText(activity, "网络异常,未收到反馈");

		} else {
			if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
				RFBApplication.cankaohao = res.getCankaohao();
				// c14 must have at least four characters, so "2712" becomes "27/12". c44 below
				// must have at least 22 characters.
				RFBApplication.exp_date = res.getC14().substring(0, 2) + "/" + res.getC14().substring(2, 4);//卡有效期
				RFBApplication.card_number = RfbUtil.maskCardNumber(res.getC2());// 卡号,前6后4,中间变星号
				RFBApplication.auth_no = res.getC38();//授权码
				RFBApplication.iss_no = res.getC44().substring(0, 11);//前11发卡
				RFBApplication.aco_no = res.getC44().substring(11, 22);//后11收单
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
