/*
 * Changes the user password. Submit passes only when both new-password fields match and are at
 * least six characters long. It then shows a progress dialog and runs ModifyTask with the new
 * password, the old one and the saru number from ORMUtil's config, handing the task the dialog.
 */
package com.obmenex.basebuiness.more.changepwd;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;
import com.obmenex.task.ModifyTask;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;

public class ModifyPassActivity extends BaseViewActivity implements
		OnClickListener {
	private EditText passdwordOldone;
	private EditText passdwordNewtwo;
	private EditText passdwordNew;
	private Button submit;
	private ProgressDialog progressdialog;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_modify_view);
		setTitle("修改用户密码");
		setBack(true);
		initview();
		initlistener();
	}

	private void initview() {
		passdwordOldone = (EditText) findViewById(R.id.passdword_oldone);
		passdwordNewtwo = (EditText) findViewById(R.id.passdword_newtwo);
		passdwordNew = (EditText) findViewById(R.id.passdword_new);
		submit = (Button) findViewById(R.id.pwd_submit);
	}

	private void initlistener() {
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_submit:
			pwd_submit();
			break;
		}
	}

	private void pwd_submit() {
		// Example: "abc12" typed twice fails on length (5); "abc123" and "abc124" fail on
		// mismatch. The old-password field is not checked here, so an empty one is sent as is.
		if (!(passdwordNewtwo.getText().toString().equals(passdwordNew
				.getText().toString())
				&& passdwordNew.getText().length() >= 6)) {
			TabToast.makeText(getApplicationContext(), "两次密码输入不一致或者密码太短");
		} else {
			// The dialog is handed to ModifyTask; this activity never dismisses it itself.
			progressdialog = ProgressDialog.show(ModifyPassActivity.this,
					"请等待...", "正在操作...");
			ModifyTask modify = new ModifyTask(ModifyPassActivity.this,
					progressdialog);
			// Passed in this order: new password, old password, saru number.
			modify.execute(passdwordNew.getText().toString(), passdwordOldone
					.getText().toString(),
					ORMUtil.getConfig(getApplicationContext()).getSaruNum());
		}
	}
}
