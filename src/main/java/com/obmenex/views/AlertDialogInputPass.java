/*
 * Shows a password prompt as soon as it is constructed. When the submit button is pressed, it
 * closes the prompt and starts the supplied AsyncTask with the typed text as its only argument.
 * The dialog, the input field and the task are kept in fields so that the click listener can still
 * reach them after the constructor returns.
 */
package com.obmenex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;

public class AlertDialogInputPass {
	private String logkey="com.obmenex.views.AlertDialogInputPass";
	AlertDialog alertDialog;
	Context context;
	EditText pass = null;
	AsyncTask<String, LoadingDialog, SignInfoEntity> asyncTask;
	LinearLayout buttonLayout;
	Button button = null;

	public void dismiss(){
		alertDialog.dismiss();
	}
	@SuppressWarnings("deprecation")
	public AlertDialogInputPass(Context context,
			AsyncTask asyncTask) {
		this.context = context;
		alertDialog = new AlertDialog.Builder(context).create();
		this.asyncTask = asyncTask;
		View view = View.inflate(this.context, R.layout.dialog_inputpass, null);
		alertDialog.setView(view);
		alertDialog.show();
		pass = (EditText) view.findViewById(R.id.user_pass);
		button = (Button) view.findViewById(R.id.submit_bt);
		this.asyncTask = asyncTask;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(logkey, "完全");
				dismiss();
				// The text is passed without trimming, so an empty field still starts the task,
				// with an empty string. The dialog is dismissed first, so the button cannot be
				// pressed again; an AsyncTask may only be executed once.
				AlertDialogInputPass.this.asyncTask.execute(pass.getText().toString());
			}
		});
	}

}
