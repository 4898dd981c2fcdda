/*
 * Withdrawal popup. The hint shows the available amount from Const.kejtysr, and every edit is
 * filtered to a decimal with at most one dot and two decimal places. Commit with nonblank text
 * shows a progress dialog and runs SettleTask with the trimmed amount and that dialog. The escape
 * button closes the window.
 */
package com.obmenex.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.task.SettleTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

/**
 * 提现
 */
public class TiXianWindow extends Activity implements
		android.view.View.OnClickListener, TextWatcher {
	private Intent intent;
	private EditText txtext;
	private Button txcommit, txesc;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_tixian);
		intent = getIntent();
		initview();
		initlistener();
	}

	private void initview() {
		txtext = (EditText) findViewById(R.id.tixian_text);
		txcommit = (Button) findViewById(R.id.tixian_commit);
		txesc = (Button) findViewById(R.id.tixian_esc);
		txtext.setHint("可提现:" + Const.kejtysr);
	}

	private void initlistener() {
		txcommit.setOnClickListener(this);
		txesc.setOnClickListener(this);
		txtext.addTextChangedListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode标示请求的标示 resultCode表示有数据
		if (resultCode == RESULT_OK) {
			LogUtil.e(toString(), "result " + requestCode + " resultCode"
					+ resultCode);
			if (requestCode == 1) {
				setResult(2, intent);
				finish();
			} else {
				if (data.getExtras() != null) {
					intent.putExtras(data.getExtras());
				}
				if (data.getData() != null) {
					intent.setData(data.getData());
				}
				setResult(1, intent);
				finish();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian_esc:
			finish();
			break;
		case R.id.tixian_commit:
			// Only blank input is rejected here; any other text, such as "0.", is passed to the
			// task as it is.
			if ("".equals(txtext.getText().toString().trim())) {
				TabToast.makeText(this, "没有输入金额！");
				LogUtil.e(toString(), txtext.getText().toString());
			} else {
				progressDialog = ProgressDialog.show(this, "请等待...",
						"正在提现...");
				// The progress dialog goes to the task, and this window stays open while the task
				// runs.
				SettleTask settleTask = new SettleTask(this, progressDialog);
				settleTask.execute(txtext.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Each setText below fires onTextChanged again, so the rules are reapplied to the new text
	 * until none of them changes it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 判断小数点后只能输入两位
		if (txtext.getText().toString().indexOf(".") >= 0) {

			// A dot at the start replaces the whole field with "0.". Example: ".5" becomes "0.",
			// which drops the 5.
			if (txtext.getText().toString().indexOf(".") == 0) {
				txtext.setText("0.");
				txtext.setSelection(txtext.getText().length());
			}
			// 判断小数点只能输入一个
			if (txtext.getText()
					.toString()
					.indexOf(".",
							txtext.getText().toString().indexOf(".") + 1) > 0) {
				// A second dot is removed by cutting the last character, on the assumption that it
				// was just typed at the end. Example: "1.2." becomes "1.2".
				txtext.setText(txtext.getText().toString()
						.substring(0, txtext.getText().toString().length() - 1));
				txtext.setSelection(txtext.getText().toString().length());
			}

			// With more than two digits after the dot, the digits past the second are dropped. For
			// example, "1.234" becomes "1.23".
			if (txtext.getText().length()
					- txtext.getText().toString().indexOf(".") > 3) {

				String txt = txtext.getText().toString();

				txtext.setText(txt.subSequence(0, txt.indexOf(".") + 3));
				txtext.setSelection(txtext.getText().toString().length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
