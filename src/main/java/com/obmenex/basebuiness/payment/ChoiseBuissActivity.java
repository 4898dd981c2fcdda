/*
 * Lets the user pick one of three consumption types and then opens PaymentInputMoney. Each click
 * handler first sets the reader mode in Const through iscardread, then stores its type code both
 * in Const.bisstype and in the intent: yiban "02", minsheng "03", pifa "05".
 */
package com.obmenex.basebuiness.payment;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.TabToast;

public class ChoiseBuissActivity extends BaseViewActivity implements android.view.View.OnClickListener {

	private RelativeLayout yiban,minsheng,pifa;
	
	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choisebuiss);
		setTitle("选择消费类型");
		setBack(true);
		// initview must run before initlistener, because the listeners are attached to the views
		// it looks up.
		initview();
		initlistener();
	}

	private void initview() {
		 yiban = (RelativeLayout) findViewById(R.id.yiban);
		 minsheng = (RelativeLayout) findViewById(R.id.minsheng);
		 pifa = (RelativeLayout) findViewById(R.id.pifa);
	}
	
	private void initlistener() {
		
		yiban.setOnClickListener(this);
		minsheng.setOnClickListener(this);
		pifa.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.minsheng:
			minsheng();
			break;
		case R.id.pifa:
			pifa();
			break;
		case R.id.yiban:
			yiban();
			break;
		default:
			break;

		}

	}
	
	private void yiban() {
		
		iscardread();
		
		Intent intent  = new Intent();
		
		// Both extras carry the same code. PaymentInputMoney reads "bisstype" from the intent,
		// while Const.bisstype keeps the code globally as well.
		intent.putExtra("bisstype", "02");
		intent.putExtra("aaaaa", "02");
		Const.bisstype = "02";
		intent.setClass(this, PaymentInputMoney.class);
		
		startActivity(intent);

	}
	
	private void pifa() {
		
		iscardread();
		Intent intent  = new Intent();
		
		intent.putExtra("bisstype", "05");
		intent.putExtra("aaaaa", "05");
		Const.bisstype = "05";
		intent.setClass(this, PaymentInputMoney.class);
		
		startActivity(intent);

	}
	
	private void minsheng() {
		
		iscardread();
		
		Intent intent  = new Intent();
		
		intent.putExtra("bisstype", "03");
		intent.putExtra("aaaaa", "03");
		Const.bisstype = "03";
		intent.setClass(this, PaymentInputMoney.class);
		
		startActivity(intent);

	}
	
	/**
	 * Picks Const.yinorlan from the reader flags. With audio 0 and Bluetooth nonzero it becomes 2,
	 * with Bluetooth 0 and audio nonzero it becomes 1, and with both nonzero it is left as it was.
	 * It only sets the mode and shows toasts, and the caller goes on to open the next screen in
	 * every case.
	 */
	private void iscardread() {
		
		if (Const.audiocardreader==0 && Const.bluetoothcardreader==0) {
		
			TabToast.makeText(this, "暂未开通刷卡器！");
			
		}else {
			
			if (Const.audiocardreader==0) {
				Const.yinorlan = 2;
				TabToast.makeText(this, "未开通音频，已自动转换到蓝牙");
			}
			
			if (Const.bluetoothcardreader==0) {
				Const.yinorlan = 1;
				TabToast.makeText(ChoiseBuissActivity.this, "未开通蓝牙，已自动转换到音频");
			}
		}

	}

}
