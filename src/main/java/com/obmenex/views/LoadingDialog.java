/*
 * Dialog subclass that, when built with a message, creates a second, inner LoadingDialog with the
 * progressDialog style and loading layout, and shows and hides only that inner instance.
 * startProgressDialog shows it and puts the message into loading_msg. stopProgressDialog posts
 * message 0 to a handler, which dismisses the inner dialog.
 */
package com.obmenex.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.obmenex.lplf.R;

public class LoadingDialog extends Dialog {

	private Context context = null;
	private LoadingDialog loadingDialog = null;
	private String msg;

	/**
	 * This constructor does not call createDialog, so building the inner instance creates no
	 * further nested dialogs.
	 */
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public LoadingDialog(Context context, String msg) {
		super(context);
		this.context =context;
		this.msg =msg;
		createDialog();
	}
	
	/** 创建对话框 */
	public LoadingDialog createDialog() {
		// The inner dialog is created once and reused; later calls return the same instance.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context,R.style.progressDialog);
			loadingDialog.setContentView(R.layout.system_loading_dialog);
			loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return loadingDialog;
	}
	
	/** 显示对话框 */
	public void startProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = createDialog();
		}
		loadingDialog.show();
		// The message is set after show, on the inner dialog's view. If the layout has no
		// loading_msg view, nothing is set.
		setMessage(msg);
	}
	
	/** 取消对话框 */
	public void stopProgressDialog() {
		if(loadingDialog != null){
			// Dismissal goes through a Handler made without a Looper argument, so it runs on the
			// thread that constructed this object. That lets stopProgressDialog be called from a
			// worker thread.
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				loadingDialog.dismiss();
			}
		}
	};
	
	/** 设置提示信息 */
	private void setMessage(String strMessage) {
		TextView tvMsg = (TextView) loadingDialog
				.findViewById(R.id.loading_msg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

}
