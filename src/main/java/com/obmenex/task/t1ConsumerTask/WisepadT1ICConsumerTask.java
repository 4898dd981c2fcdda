/*
 * Sends a chip card purchase from six caller strings and the stored sign-in config to the
 * BBPosBankICCardComsumerServlet endpoint, with the track-2 length fixed at "32". It saves the
 * amount, voucher number and batch globally after the post and parses the reply, falling back to
 * code "03". On an all-zero code, onPostExecute stores the reference number, opens PaymentFinish
 * and fills the receipt fields from c14, c2, c38 and c44.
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
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 插卡支付
 */
public class WisepadT1ICConsumerTask extends AsyncTask<String, LoadingDialog, NetResult>{

	private Activity activity;
	private String logkey = "com.obmenex.task.t1ConsumerTask.WisepadT1ICConsumerTask";
	private ProgressDialog loading = null;
	
	/**
	 * The dialog may be null. It is only dismissed, in onPostExecute.
	 */
	public WisepadT1ICConsumerTask(Activity ac,ProgressDialog pr){
		activity = ac;
		loading = pr;
	}
	
	@Override
	protected NetResult doInBackground(String... params) {
		// params must hold six entries in this order: money, track 2, work key, PSAM number,
		// online cipher and c47.
		Map<String,String> mp = new HashMap<String, String>();
		//SignInfo
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		String liushui = ORMUtil.getLiushui_Add(activity);
		mp.put("saru", signentity.getSaruNum());
		mp.put("term", signentity.getTermNum());
		
		//增加标识
		mp.put("BankMark", "1");
		mp.put("liushui", liushui);
		mp.put("pici", signentity.getLordnum());
		mp.put("money", params[0]);//消费
		RFBApplication.money = params[0];
		mp.put("twoTrack", params[1]);//二磁道
		// The track-2 length is always sent as "32" instead of being taken from the caller.
		mp.put("twoLen", "32");//二磁道长度
		mp.put("workKey", params[2]);//工作密钥
		mp.put("psamNo", params[3]);//psam号
		mp.put("encOnlineMessage", params[4]);//联机密文
		mp.put("c47", params[5]);
		String res = HttpUtils.getHttpStringByPOST(Const.url+"BBPosBankICCardComsumerServlet", mp);
		
		LogUtil.e(toString(),"liushui"+liushui);
		// vouchen_no, money and pici are written after the post whatever the reply. money gets the
		// same value it was given before the request.
		RFBApplication.vouchen_no=liushui;//单据号
		LogUtil.e(toString(),"消费金额："+params[0]);
		RFBApplication.money =params[0];//金额
		LogUtil.e(toString(),"商户号："+signentity.getSaruNum());
		LogUtil.e(toString(),"批次号："+signentity.getLordnum());
		RFBApplication.pici = signentity.getLordnum();//保存批次号
		NetResult entity;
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
	
		LogUtil.w(logkey,"消费返回:"+(entity != null ? entity.getResultCode() : null));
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
			// Only a non-null code made entirely of zeros, such as "0" or "00", counts as success;
			// "03" or an empty code shows the message instead.
			if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
				RFBApplication.cankaohao = res.getCankaohao();//参考号
				Intent intent = new Intent();
				intent.setClass(activity, PaymentFinish.class);
				activity.startActivity(intent);
				LogUtil.e(this.toString(), "卡有效期"+res.getC14());
				// c14 must have at least four characters; for example, "2512" becomes "25/12".
				RFBApplication.exp_date =res.getC14().subSequence(0, 2)+"/"+res.getC14().subSequence(2, 4);//卡有效期
				// Masking keeps the first six and last four characters. For the 16-character
				// "1234567890123456", the middle is indices 6 to 11, giving "123456******3456". c2
				// must have at least 10 characters or subSequence throws.
				int strnum = res.getC2().length();//卡号长度
				String cardq = (String) res.getC2().subSequence(0,6);//前六位卡号
				String cardz = (String) res.getC2().subSequence(6, strnum-4);//中间卡号
				// [\d\D] matches any character, so every middle character becomes "*", not only
				// digits.
				cardz = cardz.replaceAll("[\\d\\D]","*");//中间卡号变星号
				String cardh = (String) res.getC2().subSequence(strnum-4, strnum);//后四位卡号
				String cardnum = cardq+cardz+cardh;
				RFBApplication.card_number=cardnum;//卡号
				LogUtil.i(this.toString(), "授权码"+res.getC38());
				RFBApplication.auth_no=res.getC38();//授权码
				LogUtil.i(this.toString(), "前11发卡 后11收单"+res.getC44());
				// c44 must have at least 22 characters. The first 11 go to iss_no and the next 11
				// to aco_no.
				RFBApplication.iss_no=(String)res.getC44().subSequence(0,11);
				RFBApplication.aco_no=(String)res.getC44().subSequence(11,22);
			}else{
				TabToast.makeText(activity,res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
