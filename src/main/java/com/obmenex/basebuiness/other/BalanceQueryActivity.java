/*
 * Shows a balance query screen whose swipe area opens BalanceQueryDialogActivity under request
 * code 2; the result only goes to the base class. updateUi maps a step number to a
 * reader-detection text with one to three dots. At step 6 it instead shows the no-card image and a
 * connect prompt.
 */
package com.obmenex.basebuiness.other;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;

public class BalanceQueryActivity extends BaseViewActivity implements
		OnClickListener {
	private int indexs = 0;
	private TextView showText;
	private ImageView noCard = null;
	private LinearLayout skLayout = null;
	private EditText moneyEdit = null;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_balance_query_view);
		setTitle(this.getResources().getString(R.string.yecx_f_txt));
		skLayout = (LinearLayout) findViewById(R.id.sk_layout);
		skLayout.setOnClickListener(this);
		setBack(true);
	}

	/**
	 * Steps 0 to 5 cycle through one, two and three dots twice. Any value other than 0 to 6
	 * changes no text but still hides the image. Each call adds one to indexs, whatever index is
	 * passed.
	 */
	private void updateUi(int index) {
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

		if (index != 6) {
			noCard.setVisibility(View.GONE);
			Message msg = new Message();
			msg.what = 0;
		} else {
			noCard.setVisibility(View.VISIBLE);
			showText.setText(this.getResources()
					.getString(R.string.connect_rfb_txt));
		}
		indexs++;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sk_layout:
			Intent intent = new Intent(this, BalanceQueryDialogActivity.class);
			// Request code 2; onActivityResult below only forwards the result to the base class.
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
