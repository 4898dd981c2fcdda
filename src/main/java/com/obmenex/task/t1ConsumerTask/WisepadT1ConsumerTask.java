/*
 * Sends a magnetic-stripe card purchase from ten caller strings and the stored sign-in config to
 * the BBPosBankCardComsumerServlet endpoint. It saves the amount, voucher number and batch
 * globally, then parses the reply into a NetResult; a missing or unparsable reply becomes code
 * "03". On an all-zero code, onPostExecute copies the reference number and the receipt fields c14,
 * c2, c38 and c44 into RFBApplication before opening PaymentFinish.
 */
package com.obmenex.task.t1ConsumerTask;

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
 * wisepad消费磁条卡
 */
public class WisepadT1ConsumerTask extends AsyncTask<String, LoadingDialog, NetResult>{

	private Activity activity;
	private String logkey = "com.obmenex.task.t1ConsumerTask.WisepadT1ConsumerTask";
	private ProgressDialog loading = null;
	
	/**
	 * The dialog may be null. It is only dismissed, in onPostExecute.
	 */
	public WisepadT1ConsumerTask(Activity ac,ProgressDialog pr){
		activity = ac;
		loading = pr;
	}
	
	@Override
	protected NetResult doInBackground(String... params) {
		// params must hold ten entries in this order: money, track 2, its length, track 3, its
		// length, password random, password cipher, PSAM number, work key and c47.
		Map<String,String> mp = new HashMap<String, String>();
		//SignInfo
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());
		mp.put("liushui", liushui);
		mp.put("pici", signentity.getLordnum());
		mp.put("money", params[0]);//消费

		//增加标识
		mp.put("BankMark", "1");
		
		RFBApplication.money = params[0];
		mp.put("twoTrack", params[1]);//二磁道
		mp.put("twoLen", params[2]);//二磁道长度
		mp.put("threeTrack", params[3]);//三磁道
		mp.put("threeLen", params[4]);//三磁道长度
		mp.put("passwordRandom", params[5]);//密码密钥
		mp.put("passinfo", params[6]);//密钥密文
		mp.put("psamNo", params[7]);
		mp.put("workKey", params[8]);
		mp.put("c47", params[9]);
		String res = HttpUtils.getHttpStringByPOST(Const.url+"BBPosBankCardComsumerServlet", mp);
		// vouchen_no and pici are saved after the post whatever the reply, so they describe the
		// latest attempt, failed or not.
		RFBApplication.vouchen_no=liushui;//单据号
		RFBApplication.pici = signentity.getLordnum();//保存批次号
		NetResult entity;
		// A parse failure and a null reply both become code "03" and differ only in the message
		// text.
		if (res!=null) {
			try {
				entity = new Gson().fromJson(res, NetResult.class);
			} catch (Exception e) {
				 entity = new NetResult();
				 entity.setResultCode("03");
				 entity.setMessage("报文解析失败!");
			}
		}else{
			entity  = new NetResult();
			entity.setResultCode("03");
			entity.setMessage("报文解析失败!,网络故障");
		}
	
		LogUtil.e(logkey,"消费返回:"+(entity != null ? entity.getResultCode() : null));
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
			// "0" and "00" both count as success; a missing or other code shows the message. Only
			// then are cankaohao and the receipt fields taken from the response.
			if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
				RFBApplication.cankaohao = res.getCankaohao();
				// c14 must have at least four characters; for example, "2512" becomes "25/12". A
				// null or shorter c14 throws on the UI thread.
				RFBApplication.exp_date = res.getC14().substring(0, 2) + "/" + res.getC14().substring(2, 4);//卡有效期
				RFBApplication.card_number = RfbUtil.maskCardNumber(res.getC2());// 卡号,前6后4,中间变星号
				RFBApplication.auth_no = res.getC38();//授权码
				// c44 must have at least 22 characters. Characters 0 to 10 go to iss_no and 11 to
				// 21 go to aco_no; a null or shorter c44 throws before PaymentFinish starts.
				RFBApplication.iss_no = res.getC44().substring(0, 11);//前11发卡
				RFBApplication.aco_no = res.getC44().substring(11, 22);//后11收单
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
