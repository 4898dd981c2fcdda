/*
 * Full-window input form. Reset and the delete icon both clear the input and the result line. OK
 * checks that the trimmed input is not empty and then writes a fixed balance text, with no request
 * made.
 */
package com.obmenex.basebuiness.other;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;

import org.apache.commons.lang.StringUtils;

public class BalanceQueryDialogActivity extends BaseViewActivity implements
		OnClickListener {
	private EditText bankEdit = null;
	private Button okBtn = null;
	private Button resetBtn = null;
	private ImageView deleteImage = null;
	private TextView showResult = null;
	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_yecx_dialog_view);
		// Called after setContentView so the window fills the screen; FILL_PARENT is the older
		// name for MATCH_PARENT.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.findView();
	}

	private void findView() {
		deleteImage = (ImageView) this.findViewById(R.id.delete_btn);
		bankEdit = (EditText) this.findViewById(R.id.user_phone);
		okBtn = (Button) this.findViewById(R.id.ok_btn);
		resetBtn = (Button) this.findViewById(R.id.reset_btn);
		deleteImage.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		showResult = (TextView) this.findViewById(R.id.show_result);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_btn:
			bankEdit.setText("");
			showResult.setText("");
			break;
		case R.id.delete_btn:
			bankEdit.setText("");
			showResult.setText("");
			break;
		case R.id.ok_btn:
			String bankP = bankEdit.getText().toString().trim();
			// The double negative equals isEmpty; because the input is trimmed first, input of
			// only spaces is refused.
			if (!StringUtils.isNotEmpty(bankP)) {
				showResult.setText("请输入密码");
				return;
			}
			showResult.setText("您的卡上余额为:250000");
			break;
		}
	}
}
