/*
 * Popup activity that shows a title and a phone number, with buttons to cancel or call. Calling
 * starts ACTION_CALL on the number in Const.phone and leaves this window open. Unclaimed touches
 * close it, and returned results are passed back up: request 1 becomes result 2, others copy the
 * returned extras and data and become result 1.
 */
package com.obmenex.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;

public class TelPhoneWindow extends Activity implements
		android.view.View.OnClickListener {
	private Intent intent;
	private Button telcancel, telcall;
	private TextView teltitle,teltext;
	Const config =new Const();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_telphone);
		intent = getIntent();
		initview();
		initlistener();
	}

	private void initview() {
		teltitle =(TextView) findViewById(R.id.tel_title);
		teltext =(TextView) findViewById(R.id.tel_text);
		telcancel = (Button) findViewById(R.id.tel_cancel);
		telcall = (Button) findViewById(R.id.tel_call);
		// phone is read statically elsewhere, so config.phone reaches the same static field as
		// Const.phone. The displayed number is therefore the one that gets dialed.
		teltitle.setText(config.teltitle);
		teltext.setText(config.phone);
	}

	private void initlistener() {
		telcancel.setOnClickListener(this);
		telcall.setOnClickListener(this);
	}
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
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
		case R.id.tel_cancel:
			finish();
			break;
		case R.id.tel_call:
			// ACTION_CALL places the call directly without showing the dialer, and the platform
			// requires the CALL_PHONE permission for it.
			Intent Phone_intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + Const.phone));
			startActivity(Phone_intent);
			break;
		default:
			break;
		}
	}
}
