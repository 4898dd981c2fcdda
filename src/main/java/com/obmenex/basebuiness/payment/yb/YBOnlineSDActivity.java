/*
 * Card payment screen that collects amount, phone, card, expiry, CVN, name and ID card, places an
 * order through YBUpOrderTask and then pays it through YBConsumerTask. Each onResume launches a
 * worker thread that posts config_saru to the state endpoint. MyHandler, running on the main
 * thread, turns the coded replies into a toast, a move to AttestationActivity, a bank card check
 * or a move to BankNameActivity. The bank card thread posts code 3 only when the server reports a
 * nonzero error code. Payment results arriving in onActivityResult lead to PaymentFinish on
 * success and otherwise to an alert.
 */
package com.obmenex.basebuiness.payment.yb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.account.AttestationActivity;
import com.obmenex.basebuiness.other.BankNameActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.ybpayment.YBConsumerTask;
import com.obmenex.task.ybpayment.YBUpOrderTask;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class YBOnlineSDActivity extends BaseViewActivity implements View.OnClickListener{
	private EditText cardMoney, cardPhone, cardName, cardIdCard, cardCVN, 
					 cardYear, cardMonth, cardCard, cardCheck;
	
	/**
	 * Becomes true only when the bank card check returns error code 0. The write happens on the
	 * CheckBankName thread.
	 */
	private boolean checkPermission;
	private ProgressDialog progressdialog;
	/**
	 * Built during activity construction on the main thread, so the worker threads' messages are
	 * dispatched on the UI thread.
	 */
	private Handler handler = new MyHandler();
	
	@Override
	public void setMyContentView() {
		// This call has to precede setContentView, because window features cannot be requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_online_zysd_view);
		setTitle(getResources().getString(R.string.xssd_f_txt));
		setBack(true);

		cardMoney = (EditText)findViewById(R.id.card_money);
		cardPhone = (EditText)findViewById(R.id.card_phone);
		
		cardCVN = (EditText)findViewById(R.id.card_cvv2);
		cardYear = (EditText)findViewById(R.id.card_year);
		cardMonth = (EditText)findViewById(R.id.card_month);
		
		cardCard = (EditText)findViewById(R.id.card_bankcard);
		cardCheck = (EditText)findViewById(R.id.card_check);
		
		cardName = (EditText)findViewById(R.id.card_name);
		cardIdCard = (EditText)findViewById(R.id.card_idcard);
		
		findViewById(R.id.shuaka_btn).setOnClickListener(this);//跳转刷卡
		findViewById(R.id.yz_btn).setOnClickListener(this);		
	}
	
	@Override
	protected void onResume() {
		// The state check restarts on every resume. It runs on a worker thread because the POST
		// call returns its response synchronously.
		new CheckStateThread().start();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yz_btn) {// 验证并提交
			if (StringUtils.isEmpty(cardMoney.getText().toString())) {
				TabToast.makeText(getApplicationContext(), "输入金额..");
			} else {
				// The dialog is passed to the task rather than dismissed in this method.
				progressdialog = ProgressDialog.show(this, "等待", "正在下订单.....");
				YBUpOrderTask mu = new YBUpOrderTask(this, progressdialog);
				// Year text comes before month text, so year 26 and month 03 give 2603.
				String checkCard=cardYear.getText().toString()+cardMonth.getText().toString();
				LogUtil.e(toString(), cardPhone+"||"+cardCard+"||"+cardMoney+"||"+cardCVN);
				// YBUpOrderTask receives the values in this order: phone, amount, card number,
				// expiry, CVN, name and ID card.
				mu.execute(new String[] { cardPhone.getText().toString(),cardMoney.getText().toString(), cardCard.getText().toString(), checkCard,cardCVN.getText().toString(), cardName.getText().toString(), cardIdCard.getText().toString() });
			}
		} else if (v.getId() == R.id.shuaka_btn) {				// 跳转刷卡
			progressdialog = ProgressDialog.show(this, "等待", "正在支付.....");
			YBConsumerTask mu = new YBConsumerTask(this, progressdialog);
			// Logs the cankaohao that is sent as the second task argument.
			LogUtil.e(toString(), "订单号:"+RFBApplication.cankaohao);
			// Only three values are sent: amount and cankaohao from RFBApplication statics, then
			// the check code typed on this form.
			mu.execute(new String[] { RFBApplication.money, RFBApplication.cankaohao, cardCheck.getText().toString()});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a returned Intent nothing happens and the form stays as it was.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			String resultInfo = "";
			// The comparison ignores case, so "SUCCESS" also counts as success.
			if (str.equalsIgnoreCase("success")){
				ORMUtil.getConfig(this);
				// The amount from this form is stored before PaymentFinish opens. The return skips
				// the alert.
				RFBApplication.money = cardMoney.getText().toString();
				Intent intent = new Intent(getApplicationContext(), PaymentFinish.class);// 跳转到支付详情
				startActivity(intent);
				finish();
				return;
			}else if (str.equalsIgnoreCase("fail")){
				resultInfo = "支付失败";
			}else if (str.equalsIgnoreCase("cancel")){
				resultInfo = "支付已被取消";
			}
			// An anonymous subclass is needed because AlertDialog's constructor is protected. An
			// unrecognised pay_result shows an empty message.
			AlertDialog alert = new AlertDialog(this){};
			alert.setMessage(resultInfo);
			alert.show();
		}
	}
	
	/**
	 * Sends code 2 for a reply whose message is the activated status text and -2 for any other
	 * parsed reply. It sends -1 with a failure text when preferences, the request or parsing fail.
	 */
	class CheckStateThread extends Thread {
		@Override
		public void run() {
			Map<String,String> mp = new HashMap<String,String>();
			String saru = null;
			try {
				 saru = SharedPreferencesUtil.getInstance(getApplicationContext()).getStringValue("config_saru");
			} catch (Exception e) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			mp.put("saru", saru);
			// A null response is routed to the else branch as a failure.
			String res = HttpUtils.getHttpStringByPOST(Const.url+"GetStateServlet",mp);
			if(res!=null){
				SignInfoEntity sign = null;
				try {
					sign = new Gson().fromJson(res, SignInfoEntity.class);
				} catch (Exception e) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("message", "获取状态失败");
					message.setData(data);
					message.what = -1;
					handler.sendMessage(message);
					return;
				}
				// A null sign, which Gson gives for an empty body, falls to -2 with the other
				// non-matching replies.
				if(sign != null && "已认证激活".equals(sign.getMessage())){
					handler.sendEmptyMessage(2);
				}else {
					handler.sendEmptyMessage(-2);
				}
					
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Error code 0 only sets checkPermission. A nonzero code posts 3 with the server's message. A
	 * null reply, or one that is no JSON or has no error code, posts nothing, so the screen stays
	 * open.
	 */
	class CheckBankName extends Thread{
		@Override
		public void run() {
			Map<String,String> mp = new HashMap<String,String>();
			String saru = null;
			try {
				 saru = SharedPreferencesUtil.getInstance(getApplicationContext()).getStringValue("config_saru");
			} catch (Exception e) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			
			mp.put("saru", saru);
			
			String res = HttpUtils.getHttpStringByPOST(Const.bfpostURL+"bankCard/check",mp);
			if(res!=null){
				NetResult net = null;
				try {
					net = new Gson().fromJson(res, NetResult.class);
				} catch (Exception e) {
					// 不是JSON的回复同无回复
				}
				if(net == null || net.getErrorcode() == null){
					return;
				}
				// The null check above makes this unboxing safe.
				if(net.getErrorcode().intValue()==0){
					checkPermission=true;
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("message", net.getReturnMessage());
					message.setData(data);
					message.what = 3;
					handler.sendMessage(message);
				}
				super.run();
			}
		}
	}
	
	class MyHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {	
			// Codes -1, -2, 2 and 3 are handled, and others only reach the base dispatch.
			switch (msg.what) {
			case -1:
				TabToast.makeText(getApplicationContext(), msg.getData().getString("message"));
				// The toast is followed by finish, so a failed check leaves no open form.
				finish();
				break;
			case -2:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AttestationActivity.class);
				startActivity(intent);
				// After AttestationActivity starts, this screen closes and is not returned to with
				// back.
				finish();
				break;
			case 3:
				Intent ban = new Intent();
				ban.setClass(getApplicationContext(), BankNameActivity.class);
				ban.putExtra("message", msg.getData().getString("message"));
				startActivity(ban);
				finish();
				break;
			case 2:
				// Reached only after an activated state reply, so the bank card check never runs
				// for an unactivated account. The screen stays open meanwhile.
				CheckBankName cbn = new CheckBankName();
				cbn.start();
				break;
			default:
				break;
			}	
			// Base dispatch goes on to handleMessage, which is not overridden here.
			super.dispatchMessage(msg);
		}
	}
}
