/*
 * Requests a T1 cash withdrawal. It posts the amount and the merchant number saved by SignInTask
 * under "config_saru" to T1CashServlet. If reading preferences throws, doInBackground returns null
 * and onPostExecute does nothing at all. Otherwise the server message is toasted. On code 0,
 * account_text_shimrz also gets a listener that shows the reply's error text in an alert.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lplf.R;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * T1提现
 */
public class T1TixianTask extends
		AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private Activity activity;
	private ProgressDialog loading = null;

	public T1TixianTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only params[0], the amount, is read. An empty call throws ArrayIndexOutOfBoundsException
	 * after the preference read.
	 */
	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		String saru = null;
		try {
			saru = SharedPreferencesUtil.getInstance(activity)
					.getStringValue("config_saru");
		} catch (Exception e1) {
			// A null result means no request was sent. onPostExecute skips both the toast and the
			// dismiss.
			return null;
		}

		mp.put("money", params[0]);
		mp.put("saru", saru);
		String res = HttpUtils.getHttpStringByPOST(Const.url
				+ "T1CashServlet", mp);

		SignInfoEntity entity = null;
		// The raw reply is logged before parsing, including null when the request failed.
		LogUtil.e(this.toString(), res);
		if (res != null) {
			try {
				// 解析返回值
				Gson gson = new Gson();
				entity = gson.fromJson(res, SignInfoEntity.class);
				if (entity == null || entity.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(res);

			} catch (Exception e) {
				// Code 3 marks a local failure. It shares the toast path with non-zero server
				// codes.
				entity = new SignInfoEntity();
				entity.setResultCode(3);
				entity.setMessage("报文解析失败!");
			}
		} else {
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("报文解析失败!");
		}

		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (res != null) {
			if (loading != null) {
				loading.dismiss();
			}

			// The code is never null here, because doInBackground swaps codeless replies for the
			// code 3 entity.
			if (res.getResultCode() == 0) {
				// It is made final so the click listener can hold this reply's text.
				final String error = res.getError();
				// If the current layout lacks this id, tView is null and the next call throws.
				TextView tView = (TextView) activity
						.findViewById(R.id.account_text_shimrz);
				tView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(activity).setTitle("否决原因")
								.setMessage(error).show();
					}
				});

				TabToast.makeText(activity, res.getMessage());
			} else {
				TabToast.makeText(activity, res.getMessage());
			}
			super.onPostExecute(res);
		}
	}

}
