/*
 * Screen for recharging a game account. It checks that the game ID and amount fields are filled,
 * then shows a blocking progress dialog and runs GameRechargeTask with the ID and amount as its
 * two string parameters, handing it the dialog.
 */
package com.obmenex.basebuiness.other;

import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;
import com.obmenex.task.GameRechargeTask;
import com.obmenex.utils.TabToast;

import org.apache.commons.lang.StringUtils;

public class GameRechargeActivity extends BaseViewActivity implements
		View.OnClickListener {

	private ProgressDialog progressdialog;
	private EditText uid;
	private EditText money;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_gamerecharge_view);
		setTitle("游戏充值");
		setBack(true);

		uid = (EditText) findViewById(R.id.uid);
		money = (EditText) findViewById(R.id.money);

		((Button) findViewById(R.id.submit_btn)).setOnClickListener(this);
	}

	/**
	 * isEmpty does not trim, so whitespace-only input passes. The ID is checked before the amount,
	 * and only the first missing one is reported.
	 */
	@Override
	public void onClick(View v) {
		if (StringUtils.isEmpty(uid.getText().toString())) {
			TabToast.makeText(getApplicationContext(), "游戏ID为空");
		} else if (StringUtils.isEmpty(money.getText().toString())) {
			TabToast.makeText(getApplicationContext(), "请输入金额");
		} else {
			progressdialog = ProgressDialog.show(this, "请等待...", "正在操作...");

			GameRechargeTask task = new GameRechargeTask(this, progressdialog);
			task.execute(uid.getText().toString(), money.getText().toString());
		}
	}

}
