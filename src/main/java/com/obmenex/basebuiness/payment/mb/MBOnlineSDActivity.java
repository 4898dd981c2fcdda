/*
 * Screen for entering card and amount details and running a two-step card payment: the verify
 * button places an order through MBUpOrderTask, and the swipe button pays it through
 * MBConsumerTask using values held in static fields on RFBApplication. On every resume a
 * background thread reads config_saru from shared preferences and asks the server for the account
 * state, and its results reach the UI thread through MyHandler as numeric codes. Code 2 starts a
 * second thread that checks the bank card. Codes -1, -2 and 3 close this screen, and -2 and 3 open
 * another activity first. A payment result returned in an Intent leads to PaymentFinish on success
 * and to an alert otherwise.
 */
package com.obmenex.basebuiness.payment.mb;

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
import com.obmenex.task.mbpayment.MBConsumerTask;
import com.obmenex.task.mbpayment.MBUpOrderTask;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MBOnlineSDActivity extends BaseViewActivity implements View.OnClickListener{
	private EditText cardMoney, cardPhone, cardName, cardIdCard, cardCVN, 
					 cardYear, cardMonth, cardCard, cardCheck;
	
	/**
	 * Set to true by CheckBankName when the card check returns error code 0, and written from that
	 * worker thread.
	 */
	private boolean checkPermission;
	private ProgressDialog progressdialog;
	/**
	 * Field initialisers of an activity run on the main thread, so this Handler is bound to the
	 * main looper and the worker threads below can hand UI work to it.
	 */
	private Handler handler = new MyHandler();
	
	@Override
	public void setMyContentView() {
		
		// This call must come before setContentView, because Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.rfb_online_zysd_view);
		setTitle(getResources().getString(R.string.xssd_f_txt));
		setBack(true);
		// Expiry year and month sit in separate fields and are joined in onClick.
		cardYear = (EditText)findViewById(R.id.card_year);
		cardMonth = (EditText)findViewById(R.id.card_month);
		
		cardMoney = (EditText)findViewById(R.id.card_money);
		cardPhone = (EditText)findViewById(R.id.card_phone);
		
		cardCard = (EditText)findViewById(R.id.card_bankcard);
		cardCVN = (EditText)findViewById(R.id.card_cvv2);
		cardName =  (EditText)findViewById(R.id.card_name);

		cardIdCard = (EditText)findViewById(R.id.card_idcard);
		findViewById(R.id.shuaka_btn).setOnClickListener(this);//跳转刷卡
		findViewById(R.id.yz_btn).setOnClickListener(this);
		cardCheck = (EditText)findViewById(R.id.card_check);
	}
	
	@Override
	protected void onResume() {
		
		// The state check starts again on each resume, including returns from other screens. It
		// runs off the main thread because getHttpStringByPOST returns the response synchronously.
		new CheckStateThread().start();
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yz_btn) {// 验证并提交

			if (StringUtils.isEmpty(cardMoney.getText().toString())) {
				TabToast.makeText(getApplicationContext(), "输入金额..");
			} else {
				// The dialog instance is handed to the task rather than dismissed here.
				progressdialog = ProgressDialog.show(this, "等待", "正在下订单.....");
				MBUpOrderTask mu = new MBUpOrderTask(this, progressdialog);
				// Year text comes first and month text second, so year 25 and month 12 give 2512.
				String checkCard=cardYear.getText().toString()+cardMonth.getText().toString();
				LogUtil.e(toString(), cardPhone+"||"+cardCard+"||"+cardMoney+"||"+cardCVN);
				// The array order is phone, amount, card number, expiry, CVN, name and ID card,
				// and MBUpOrderTask receives it in that order.
				mu.execute(new String[] { cardPhone.getText().toString(),cardMoney.getText().toString(), cardCard.getText().toString(), checkCard,cardCVN.getText().toString(), cardName.getText().toString(), cardIdCard.getText().toString() });
			}

		} else if (v.getId() == R.id.shuaka_btn) {// 跳转刷卡
			progressdialog = ProgressDialog.show(this, "等待", "正在支付.....");
			MBConsumerTask mu = new MBConsumerTask(this, progressdialog);
			// Amount, cankaohao and validate come from static fields on RFBApplication rather than
			// from this form. Only the check code and the CVN are read from the inputs here.
			mu.execute(new String[] { RFBApplication.money, RFBApplication.cankaohao, RFBApplication.validate,cardCheck.getText().toString(),cardCVN.getText().toString()});
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when the started screen returns without data, leaves this screen
		// unchanged.
		if (data != null) {

			String str = data.getExtras().getString("pay_result");
			String resultInfo = "";
			// Matching ignores case, so SUCCESS and Success both count as success.
			if (str.equalsIgnoreCase("success")){
				ORMUtil.getConfig(this);
				// The typed amount is stored before PaymentFinish starts. The return keeps the
				// alert below from showing.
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
			
			// AlertDialog's constructor is protected, so an empty anonymous subclass is used to
			// call it. A pay_result other than fail or cancel leaves the message empty.
			AlertDialog alert = new AlertDialog(this){};
			alert.setMessage(resultInfo);
			alert.show();
		}
	}
	
	/**
	 * Posts 2 when the parsed reply carries the activated status text and -2 for any other parsed
	 * reply. It posts -1 with a failure text when reading preferences, the request or parsing
	 * fails.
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
			
			// A null result counts as a failed request and is handled by the else branch.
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
				
				// Gson returns null for an empty body, and that case goes to -2 like any
				// non-matching message.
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
	 * Error code 0 only sets checkPermission. Any other code sends 3 with the server's message,
	 * and a null reply, or one that is no JSON or has no error code, posts nothing.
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
				// getErrorcode was checked for null above, so unboxing with intValue cannot fail
				// here.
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
			
			// Only -1, -2, 2 and 3 are acted on. Any other code goes straight to the base
			// dispatch.
			switch (msg.what) {
			case -1:
				TabToast.makeText(getApplicationContext(), msg.getData().getString("message"));
				// Closing after the toast means a failed state check never leaves the payment form
				// open.
				finish();
				break;
			case -2:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AttestationActivity.class);
				startActivity(intent);
				// Finishing here removes this form from the back stack behind AttestationActivity.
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
				// The bank card check starts only after the state check reported an activated
				// account. This case keeps the screen open.
				CheckBankName cbn = new CheckBankName();
				cbn.start();
				break;
			default:
				break;
			}
			
			// The base dispatch then calls handleMessage, which this class does not override.
			super.dispatchMessage(msg);
		}
	}
}
