/*
 * Withdrawal screen: on first resume a background thread asks SaruQueryMoney for the user's
 * balance and puts its amount_true in the cardNum text view. Tapping submit posts the typed amount
 * to SettleServlet on another thread. Both threads identify the user by the "config_saru"
 * preference and report back only through the shared handler, which updates the UI on the main
 * thread. Handler codes are 0 for withdrawal success, 1 for any failure, 2 for the balance text
 * and -1 when the preference read throws.
 */
package com.obmenex.basebuiness.other;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelteria.robert.comm.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SaruEntity;
import com.obmenex.lplf.R;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

public class SettleActivity extends BaseViewActivity implements View.OnClickListener {

	private Button button;
	private EditText bank;
	/**
	 * Assigned only in onClick, so it stays null until the first submit; the handler dismisses it
	 * on every message, whatever the code.
	 */
	private ProgressDialog progressdialog;
	private TextView textView;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settle);
		setTitle("提现");
		setBack(true);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		button = (Button) findViewById(R.id.submit_bt);
		bank = (EditText) findViewById(R.id.user_bank);
		textView = (TextView) findViewById(R.id.cardNum);
		button.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// a Thread can only be started once
		if (checkMoney.getState() == Thread.State.NEW) {
			// Because of the NEW check, the balance is queried only on the first resume and is not
			// refreshed when the user returns to this screen.
			checkMoney.start();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// An empty amount never reaches the server; any non-empty text is sent exactly as typed,
		// with no number check here.
		if (StringUtil.isEmpty(bank.getText().toString())) {
			TabToast.makeText(getApplicationContext(), "请输入提现金额");
		} else {
			progressdialog = ProgressDialog.show(this, "等待", "请稍等.....");
			new Thread() {
				public void run() {
					Map mp = new HashMap();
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
					mp.put("money", bank.getText().toString());
					String res = HttpUtils.getHttpStringByPOST(Const.url + "SettleServlet", mp);
					NetResult result = null;
					try {
						result = new Gson().fromJson(res, NetResult.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// Success needs a result code made of one or more zeros: "0" or "000" match,
					// while "", "01" or an unparsable response fall to the failure branch.
					if (result != null && result.getResultCode() != null && result.getResultCode().matches("0+")) {
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("message", result.getMessage());
						message.setData(data);
						message.what = 0;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle data = new Bundle();
						// The server's message is passed on for the failure toast; without a
						// parsed result it is null.
						data.putString("message", result != null ? result.getMessage() : null);
						message.setData(data);
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	private Handler handler = new Handler() {
		// Every message is handled here directly, and the dialog is dismissed first, so code -1,
		// which has no case, only dismisses it.
		public void dispatchMessage(Message msg) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				TabToast.makeText(getApplicationContext(), "申请提现成功");
				finish();
				break;
			case 1:
				TabToast.makeText(getApplicationContext(), "申请提现失败:" + msg.getData().getString("message"));
				break;
			case 2:
				textView.setText(msg.getData().getString("message"));
				break;
			default:
				break;
			}
		};
	};

	Thread checkMoney = new Thread() {
		public void run() {
			Map mp = new HashMap();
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
			String res = HttpUtils.getHttpStringByPOST(Const.url + "SaruQueryMoney", mp);
			SaruEntity result = null;
			try {
				result = new Gson().fromJson(res, SaruEntity.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			if (result != null) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("message", result.getAmount_true());
				msg.what = 2;
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				// Reuses code 1, so a failed balance query shows the withdrawal-failure toast,
				// with no message in the bundle.
				handler.sendEmptyMessage(1);
			}
		};
	};

}
