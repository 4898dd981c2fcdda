/*
 * Takes a card payment amount after two server checks that run each time the screen resumes.
 * CheckStateThread posts config_saru to GetStateServlet. An activated status sends 2, any other
 * reply sends -2 to open AttestationActivity, and a read or network failure sends -1, which toasts
 * and closes. Message 2 starts CheckBankName: errorcode 0 sets checkPermission, and any other code
 * sends 3 to open BankNameActivity. A click runs BFUpOrderTask only once permission is set and an
 * amount is typed. onActivityResult turns the pay_result extra into the finish screen or an alert.
 */
package com.obmenex.basebuiness.other;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.account.AttestationActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.BFUpOrderTask;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BFOnlineSDActivity extends BaseViewActivity implements
		OnClickListener {
	private EditText cardMoney; // 输入金额
	private ProgressDialog progressdialog;
	/**
	 * Set only by CheckBankName, from a worker thread, and never cleared here, so once granted it
	 * holds for this activity instance.
	 */
	private boolean checkPermission;
	/**
	 * Built on the main thread during construction, so messages sent from the worker threads run
	 * on the UI thread.
	 */
	private Handler handler = new MyHandler();

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_online_bfsd_view);
		setTitle(getResources().getString(R.string.xssd_f_txt));
		setBack(true);
		cardMoney = (EditText) findViewById(R.id.card_money);
		findViewById(R.id.shuaka_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// A new thread starts on each resume, so returning from another screen reruns both checks.
		new CheckStateThread().start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (!checkPermission) {
			TabToast.makeText(getApplicationContext(), "未获取消费权限!请检查网络设置");
			return;
		}
		String money = cardMoney.getText().toString();
		// StringUtils.isEmpty rejects only null or zero length, so an amount made of spaces passes
		// and is sent as typed.
		if (StringUtils.isEmpty(cardMoney.getText().toString())) {
			TabToast.makeText(getApplicationContext(), "输入金额..");
			return;
		}
		// The dialog is handed to BFUpOrderTask; this activity does not dismiss it.
		progressdialog = ProgressDialog.show(BFOnlineSDActivity.this, "等待",
				"请刷卡.....");

		BFUpOrderTask task = new BFUpOrderTask(BFOnlineSDActivity.this,
				progressdialog);
		task.execute(money);
	}

	/**
	 * 支付结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Null data, as when the launched screen ends without a result, shows nothing.
		if (data != null) {
			String msg = "";
			String payResult = data.getExtras()
					.getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				ORMUtil.getConfig(BFOnlineSDActivity.this);
				// The typed amount is stored in the static RFBApplication.money before
				// PaymentFinish opens and this screen closes.
				RFBApplication.money = cardMoney.getText().toString();
				Intent intent = new Intent(getApplicationContext(),
						PaymentFinish.class);
				startActivity(intent);
				finish();
				return;
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败";

			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "支付已被取消";
			}
			// For a pay_result other than success, fail or cancel, msg stays empty and a blank
			// alert appears.
			AlertDialog dialog = new AlertDialog(BFOnlineSDActivity.this) {
			};
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	/**
	 * Codes: -2 opens attestation and -1 toasts the bundled message, and both then close this
	 * screen; 2 starts the bank-name check; 3 opens BankNameActivity with the server message and
	 * closes this screen.
	 */
	class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case -2:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						AttestationActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				TabToast.makeText(getApplicationContext(), msg.getData()
						.getString("message"));
				finish();
				break;
			case 2:
				CheckBankName bankName = new CheckBankName();
				bankName.start();
				break;
			case 3:
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(),
						BankNameActivity.class);
				intent1.putExtra("message", msg.getData()
						.getString("message"));
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
			// Hands the message on to the base dispatch after the switch has acted.
			super.dispatchMessage(msg);
		}

	}

	class CheckStateThread extends Thread {
		@Override
		public void run() {
			Map<String, String> mp = new HashMap<String, String>();
			String saru;
			try {
				// If config_saru cannot be read, the thread ends with -1 before any request is
				// made.
				saru = SharedPreferencesUtil.getInstance(
						getApplicationContext()).getStringValue(
						"config_saru");
			} catch (Exception e1) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			mp.put("saru", saru);

			String res = HttpUtils.getHttpStringByPOST(Const.url
					+ "GetStateServlet", mp);
			// Null means no reply came; it is reported the same way as a read failure.
			if (res != null) {
				SignInfoEntity entity = null;
				try {
					Gson gson = new Gson();
					entity = gson.fromJson(res, SignInfoEntity.class);
				} catch (Exception e) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("message", "获取状态失败");
					message.setData(data);
					message.what = -1;
					handler.sendMessage(message);
					return;
				}

				// A parse that yields null, as Gson does for an empty body, falls through to -2
				// like any unmatched status.
				if (entity != null) {
					// Exact string match on the message; null or any other text sends the user to
					// attestation.
					if ("已认证激活".equals(entity.getMessage())) {
						handler.sendEmptyMessage(2);
						return;
					}
				}
				handler.sendEmptyMessage(-2);
			} else {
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
	 * Sends config_saru to bankCard/check. Errorcode 0 grants permission without any message; any
	 * other code sends 3 with the server's return message. No reply, or one that is no JSON or has
	 * no errorcode, sends nothing and grants nothing.
	 */
	class CheckBankName extends Thread {
		@Override
		public void run() {
			Map<String, String> mp = new HashMap<String, String>();
			String saru;
			try {
				saru = SharedPreferencesUtil.getInstance(
						getApplicationContext()).getStringValue(
						"config_saru");
			} catch (Exception e1) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			mp.put("saru", saru);

			// Uses Const.bfpostURL, a different base from the state check's Const.url.
			String res = HttpUtils.getHttpStringByPOST(Const.bfpostURL
					+ "bankCard/check", mp);
			Gson gson = new Gson();
			NetResult net = null;
			try {
				net = gson.fromJson(res, NetResult.class);
			} catch (Exception e) {
				// 不是JSON的回复同无回复
			}
			if (net == null || net.getErrorcode() == null) {
				return;
			}
			if (net.getErrorcode() == 0) {
				checkPermission = true;
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", net.getReturnMessage());
				message.setData(data);
				message.what = 3;
				handler.sendMessage(message);
			}
			// This thread has no Runnable target, so Thread.run here does nothing.
			super.run();
		}
	}
}
