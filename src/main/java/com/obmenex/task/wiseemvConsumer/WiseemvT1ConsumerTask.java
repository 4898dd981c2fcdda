/*
 * Sends a magnetic-stripe card payment to BBPosBankCardComsumerServlet off the UI thread, then
 * either shows the error or opens PaymentFinish and fills the receipt fields. doInBackground
 * builds the form from the stored sign-in config, a serial number from ORMUtil and ten positional
 * caller strings. It then parses the JSON reply into a NetResult, substituting a code "03" result
 * when the reply is null or fails to parse. Results reach later screens through static fields on
 * RFBApplication.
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
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class WiseemvT1ConsumerTask  extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;
	private String logkey = "com.obmenex.task.wiseemvConsumer.WiseemvT1ConsumerTask";
	/**
	 * The dialog may be null, and it is only dismissed in onPostExecute. The field initializer for
	 * loading appears below this constructor but runs before its body, so this assignment is not
	 * overwritten.
	 */
	public WiseemvT1ConsumerTask(Activity act, ProgressDialog loading) {
		this.activity = act;
		this.loading = loading;
	}

	private ProgressDialog loading = null;

	/**
	 * Expects at least ten arguments in this order: amount, track 2, its length, track 3, its
	 * length, PIN random, encrypted PIN, PSAM number, work key and c47. Fewer than ten throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected NetResult doInBackground(String... parms) {
		// 取参数,商户号,终端号,批次号,流水号
		Map<String, String> map = new HashMap<String, String>();
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);

		map.put("saru", signentity.getSaruNum());// 商户号
		map.put("term", signentity.getTermNum());// 终端号
		map.put("liushui", liushui);// 流水号
		map.put("pici", signentity.getLordnum());// 批次
		map.put("money", parms[0]);// 金额
		RFBApplication.money = parms[0];

		// 芯片磁条卡发送信息
		map.put("twoTrack", parms[1]);// 二磁道信息
		map.put("twoLen", parms[2]);// 二磁道长度
		map.put("BankMark", "2");// 银行卡标识
		map.put("threeTrack", parms[3]);// 三磁道信息
		map.put("threeLen", parms[4]);// 三磁道长度
		map.put("passwordRandom", parms[5]);// 密码随机数
		map.put("passinfo", parms[6]);// 操作加密密码

		map.put("psamNo", parms[7]);// psam终端序号
		map.put("workKey", parms[8]);// 工作密钥
		map.put("c47", parms[9]);// 版本信息

		// 只记录字段名,不记录磁道、密码和密钥内容
		LogUtil.w(logkey,"发送:"+map.keySet());
		

		// Runs on the background thread. A null reply falls through to the failure result built
		// below.
		String res = HttpUtils.getHttpStringByPOST(Const.url+"BBPosBankCardComsumerServlet", map);
		LogUtil.i(this.toString(),"liushui"+liushui);
		RFBApplication.vouchen_no = liushui;
		LogUtil.i(this.toString(),"消费金额："+parms[0]);
		RFBApplication.money = parms[0];
		LogUtil.i(this.toString(),"商户号："+signentity.getSaruNum());
		LogUtil.i(this.toString(),"批次号："+signentity.getLordnum());
		RFBApplication.pici = signentity.getLordnum();
		NetResult entity = null;

		// 解析返回的json
		if (res != null) {
			try {
				Gson gson = new Gson();
				entity = gson.fromJson(res, NetResult.class);

			} catch (Exception e) {
				entity = new NetResult();
				entity.setResultCode("03");
				entity.setMessage("报文解析失败!,网络故障");
			}
		} else {
			entity = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!,网络故障");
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
			// Success means the code is made only of zeros, for example "0" or "00". A code such
			// as "03", or a null code, goes to the message toast instead.
			if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
				RFBApplication.cankaohao = res.getCankaohao();
				Intent intent = new Intent();
				intent.setClass(activity, PaymentFinish.class);
				activity.startActivity(intent);

				//卡有效期
				RFBApplication.exp_date=res.getC14().subSequence(0, 2)+"/"+res.getC14().subSequence(2, 4);
				
				//卡号
				int strnum= res.getC2().length();
				// Masks c2 by keeping the first 6 and last 4 characters and turning every
				// character between them into an asterisk. For example, a 16-digit number keeps
				// digits 1-6 and 13-16, and the six in between become stars. A c2 shorter than 10
				// characters throws.
				String cardq=(String) res.getC2().subSequence(0, 6);//前6
				String cardz=((String) res.getC2().subSequence(6, strnum-4)).replaceAll("[\\d\\D]", "*");//中间信息
				String cardh=(String) res.getC2().subSequence(strnum-4, strnum);//后4
				String cardnum=cardq+cardz+cardh;
				LogUtil.e(this.toString(),"卡号"+cardnum);

				RFBApplication.card_number=cardnum;
				//授权码

				RFBApplication.auth_no=res.getC38();
				//前11发卡 后11收单
				LogUtil.i(this.toString(),"前11发卡 后11收单"+res.getC44());
				// c44 must hold at least 22 characters. Characters 1-11 go to iss_no and
				// characters 12-22 go to aco_no.
				RFBApplication.iss_no=(String)(res.getC44().subSequence(0, 11));
				RFBApplication.aco_no=(String)(res.getC44().subSequence(11, 22));

			} else {
				TabToast.makeText(activity, res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
