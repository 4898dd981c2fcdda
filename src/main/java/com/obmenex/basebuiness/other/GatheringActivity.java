/*
 * Drives a payment-collection screen through three panels. Tapping the swipe panel hides it and
 * the signature panel and shows the amount panel pre-filled with 2400.00. The collect button opens
 * BankPWActivity for a PIN, and a successful return switches to the signature panel. Panel
 * visibility carries the flow's state.
 */
package com.obmenex.basebuiness.other;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;

public class GatheringActivity extends BaseViewActivity implements
		View.OnClickListener {

	/**
	 * Counter that updateUi increments on every call, whatever index it was given.
	 */
	private int indexs = 0;// 状态

	private ImageView noCard = null;
	private LinearLayout skLayout = null;// 刷卡背景
	private EditText moneyEdit = null;
	private LinearLayout moneyLayout = null;// 金额布局
	private Button skBtn = null;// 收款

	private LinearLayout qzLayout = null;// 签字

	private TextView showText;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_shoukuan_view);
		setTitle(getResources().getString(R.string.sk_title_txt));

		skLayout = (LinearLayout) findViewById(R.id.sk_layout);
		skLayout.setOnClickListener(this);

		moneyEdit = (EditText) findViewById(R.id.card_money);
		moneyLayout = (LinearLayout) findViewById(R.id.money_layout);
		// The amount panel starts hidden until the swipe panel is tapped.
		moneyLayout.setVisibility(View.GONE);

		skBtn = (Button) findViewById(R.id.shou_k_btn);
		skBtn.setOnClickListener(this);

		qzLayout = (LinearLayout) findViewById(R.id.qz_laypout);
		setBack(true);
	}

	/**
	 * 更新界面
	 * 
	 * @param index
	 */
	private void updateUi(int index) {
		// Values 0 to 5 cycle the dots 1, 2, 3, 1, 2, 3. Value 6 shows noCard with the connect
		// text, and any other value hides noCard without changing the text.
		switch (index) {
		case 0:
			showText.setText("检测刷卡器中.");
			break;
		case 1:
			showText.setText("检测刷卡器中..");
			break;
		case 2:
			showText.setText("检测刷卡器中...");
			break;
		case 3:
			showText.setText("检测刷卡器中.");
			break;
		case 4:
			showText.setText("检测刷卡器中..");
			break;
		case 5:
			showText.setText("检测刷卡器中...");
			break;
		}
		if (index == 6) {
			noCard.setVisibility(View.VISIBLE);
			showText.setText(getResources().getString(R.string.connect_rfb_txt));
		} else {
			noCard.setVisibility(View.GONE);
			Message msg = new Message();
			msg.what = 0;
		}
		indexs++;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sk_layout:

			qzLayout.setVisibility(View.GONE);
			skLayout.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.VISIBLE);
			moneyEdit.setText("2400.00");

			break;

		case R.id.shou_k_btn:

			Intent intent = new Intent(this, BankPWActivity.class);
			// INPUT_FAIL (2) is used only as the request code; onActivityResult never checks it.
			startActivityForResult(intent, BankPWActivity.INPUT_FAIL);
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only result code INPUT_SUCCESS with a non-null Intent switches to signing. A back press
		// in the PIN screen sets no result, so the panels stay as they are.
		if (arg1 == BankPWActivity.INPUT_SUCCESS) {
			if (arg2 != null) {
				qzLayout.setVisibility(View.VISIBLE);
				skLayout.setVisibility(View.GONE);
				moneyLayout.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

}
