/*
 * Popup activity that lets the user pick one of three payment types. It records the chosen type
 * code both in the global Const.bisstype and in an extra, then opens PaymentInputMoney. Before
 * opening, it checks the card-reader flags in Const and may switch Const.yinorlan to the reader
 * that is available. The header text and whether the third option is enabled both come from flags
 * in Const. The window closes on the escape button, on any touch that no button takes, and
 * whenever it stops being visible.
 */
package com.obmenex.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obmenex.basebuiness.payment.PaymentInputMoney;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

public class ChoiseBuissWindow extends Activity implements
		android.view.View.OnClickListener {
	private Intent intent;
	private Button text, item1, item2, item3, esc;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_choisebuiss);
		intent = getIntent();
		initview();
		initlistener();
	}

	private void initview() {
		text =(Button) findViewById(R.id.choisebuiss_item_text);
		item1 = (Button) findViewById(R.id.choisebuiss_item_1);
		item2 = (Button) findViewById(R.id.choisebuiss_item_2);
		item3 = (Button) findViewById(R.id.choisebuiss_item_3);
		esc = (Button) findViewById(R.id.choisebuiss_esc);
		// The header shows the prefix string followed by Const.phone only when
		// Const.choisebuisstext is set. Otherwise GONE removes it from the layout entirely.
		if(Const.choisebuisstext){
			text.setText(getResources().getString(R.string.choisebuiss_item_text)+Const.phone);
		}else{
			text.setVisibility(View.GONE);
		}
		// The third option is both disabled and greyed out when Const.choisebuissbtn3 is false, so
		// it looks inactive as well as ignoring taps.
		if(!Const.choisebuissbtn3){
			LogUtil.e(toString(), "一般消费关");
			item3.setEnabled(false);
			item3.setTextColor(getResources().getColor(R.color.B3_gray));
		}else{
			LogUtil.e(toString(), "一般消费开");
			item3.setEnabled(true);
			item3.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	private void initlistener() {
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		esc.setOnClickListener(this);
	}
	/**
	 * Only touches not consumed by a button reach this method, so tapping the empty area closes
	 * the window.
	 */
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
	protected void onStop() {
		// Finishing here means that returning from PaymentInputMoney or the home screen never
		// brings this chooser back.
		super.onStop();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choisebuiss_item_1:
			choisebuiss_item_1();
			break;
		case R.id.choisebuiss_item_2:
			choisebuiss_item_2();
			break;
		case R.id.choisebuiss_item_3:
			choisebuiss_item_3();
			break;
		case R.id.choisebuiss_esc:
			finish();
			break;

		default:
			break;
		}
	}

	private void choisebuiss_item_1() {
		// iscardread only shows a toast and may change Const.yinorlan; the payment screen opens
		// even when no reader is enabled.
		iscardread();
		Intent intent = new Intent();
		// The code depends on Const.classname. For "chianrb" this option sends 12 and the second
		// option sends 13; otherwise they send 03 and 05. The third option always sends 02.
		if (Const.classname.equals("chianrb")) {
			intent.putExtra("bisstype", "12");
			Const.bisstype = "12";
		} else {
			intent.putExtra("bisstype", "03");
			Const.bisstype = "03";
		}
		intent.setClass(this, PaymentInputMoney.class);
		startActivity(intent);
	}

	private void choisebuiss_item_2() {
		iscardread();
		Intent intent = new Intent();
		if (Const.classname.equals("chianrb")) {
			intent.putExtra("bisstype", "13");
			Const.bisstype = "13";
		} else {
			intent.putExtra("bisstype", "05");
			Const.bisstype = "05";
		}
		intent.setClass(this, PaymentInputMoney.class);
		startActivity(intent);
	}

	private void choisebuiss_item_3() {
		iscardread();
		Intent intent = new Intent();
		intent.putExtra("bisstype", "02");
		Const.bisstype = "02";
		intent.setClass(this, PaymentInputMoney.class);
		startActivity(intent);
	}
	/**
	 * 判断刷卡器是否开通
	 */
	private void iscardread() {
		// Example: audio 0 and bluetooth 1 sets yinorlan to 2. If both are 0, only the toast is
		// shown and yinorlan keeps its value. If both are nonzero, nothing changes.
		if (Const.audiocardreader == 0 && Const.bluetoothcardreader == 0) {
			TabToast.makeText(this, "暂未开通刷卡器！");
		} else {
			if (Const.audiocardreader == 0) {
				Const.yinorlan = 2;
				TabToast.makeText(this, "未开通音频，已自动转换到蓝牙");
			}
			if (Const.bluetoothcardreader == 0) {
				Const.yinorlan = 1;
				TabToast.makeText(this, "未开通蓝牙，已自动转换到音频");
			}
		}
	}
}
