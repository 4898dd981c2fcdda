/*
 * Collects a bank branch name and shows the "message" extra above the input. Submit needs a
 * non-empty branch, then shows a progress dialog while a worker thread posts config_saru and the
 * URL-encoded branch to bankCard/updateBank. The handler closes the dialog on every message. Code
 * 0 toasts completion and closes the screen; 1 toasts failure and leaves the form open for another
 * try.
 */
package com.obmenex.basebuiness.other;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obmenex.lplf.R;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BankNameActivity extends BaseViewActivity implements
		OnClickListener {
	private EditText bank;
	private Button button;
	private TextView textView;
	private ProgressDialog progressdialog;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Runs before the switch, so even -1, which has no case, closes the dialog; that
			// failure shows no toast.
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				TabToast.makeText(getApplicationContext(), "补充资料完成");
				finish();
				break;
			case 1:
				TabToast.makeText(getApplicationContext(), "补充资料失败");
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bankname);
		setTitle("补充资料");
		setBack(true);

		button = (Button) findViewById(R.id.submit_bt);
		bank = (EditText) findViewById(R.id.user_bank);
		// This local shadows the EditText field bank; only the text view receives it.
		String bank = getIntent().getStringExtra("message");
		textView = (TextView) findViewById(R.id.cardNum);
		textView.setText(bank);
		button.setOnClickListener(this);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	@Override
	public void onClick(View arg0) {
		// An empty branch stops here with a toast, before any dialog or request.
		if (StringUtil.isEmpty(bank.getText().toString())) {
			TabToast.makeText(getApplicationContext(), "请填写银行所在支行信息");
			return;
		}
		progressdialog = ProgressDialog.show(BankNameActivity.this, "等待",
				"请刷卡.....");
		new Thread() {
			@Override
			public void run() {
				// Raw map; its values are the saru string and the encoded branch.
				Map mp = new HashMap();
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
				try {
					// Encoding as UTF-8 turns spaces into "+" and non-ASCII characters into %XX
					// bytes. UTF-8 is always supported, so the catch below does not run in
					// practice.
					mp.put("bankName", URLEncoder.encode(
							bank.getText().toString() , "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String res = HttpUtils.getHttpStringByPOST(Const.bfpostURL
						+ "bankCard/updateBank", mp);
				Gson gson = new Gson();
				NetResult result = null;
				try {
					// Gson's syntax errors extend JsonParseException, so a malformed reply lands
					// here and leaves result null.
					result = gson.fromJson(res, NetResult.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// Errorcode 0 reports success; every other code, or no usable reply, reports failure.
				if (result != null && result.getErrorcode() != null && result.getErrorcode() == 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
