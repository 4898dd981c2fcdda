/*
 * Popup activity that shows the contents of Const.shimingtext in a single text view. It closes on
 * its button or on any touch that no view takes, and it passes a returned result back up: request
 * 1 becomes result 2, and any other request copies the returned extras and data and becomes result
 * 1.
 */
package com.obmenex.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;

public class DebugWindow extends Activity implements
		android.view.View.OnClickListener {
	private Intent intent;
	private TextView debugtext;
	private Button esc;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_debug);
		intent = getIntent();
		initview();
		initlistener();
	}

	private void initview() {
		debugtext =(TextView) findViewById(R.id.debug_text);
		esc = (Button) findViewById(R.id.debug_esc);
		// toString() is called directly, so Const.shimingtext must be non-null before this window
		// is opened.
		debugtext.setText(Const.shimingtext.toString());
	}

	private void initlistener() {
		esc.setOnClickListener(this);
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
		// The escape button is the only view with this listener, so every click finishes the
		// window.
		finish();
	}
}
