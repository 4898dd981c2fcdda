/*
 * Looks up a status for the saru value stored under "config_saru" on a background thread, then on
 * the UI thread turns the reply's message into a code stored in Const.shiming. It also shows or
 * hides a text view that opens a dialog with the reply's error. doInBackground posts to
 * GetStateServlet and returns a SignInfoEntity; a null, unparseable or codeless reply becomes a
 * local entity with result code 3. onPostExecute looks up account_text_shimrz in the activity, so
 * that view must exist in the activity's current layout.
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

import org.apache.commons.lang.StringUtils;

/**
 * 查询实名认证状态的task
 *
 */
public class GetStateTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private ProgressDialog loading = null;
	private Activity activity;

	public GetStateTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		SignInfoEntity entity = null;
		String saru = null;
		try {
			// If reading the preference throws, the task returns null and onPostExecute skips all
			// of its work.
			saru = SharedPreferencesUtil.getInstance(activity).getStringValue("config_saru");
		} catch (Exception e) {
			return entity;
		}
		mp.put("saru", saru);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "GetStateServlet", mp);
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
				// Throwing here sends a null or codeless parse into the same catch as malformed
				// JSON, so every entity built after the request carries a result code.
				if (entity == null || entity.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(res);
			} catch (Exception e) {
				entity = new SignInfoEntity();
				// Code 3 is the local marker for an unusable reply; onPostExecute treats it like
				// any non-zero code and shows the generic failure toast.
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
			if (loading != null) { // 关闭加载进度框
				loading.dismiss();
			}
			// Only code 0 changes Const.shiming; any other code leaves the previous value in
			// place.
			if (res.getResultCode() == 0) {
				// The error is captured as final so the click listener below shows the text from
				// this reply.
				final String error = res.getError();
				TextView  view 			= (TextView) activity.findViewById(R.id.account_text_shimrz);
				// Example mapping: the activated message gives 0; the not-certified message gives
				// 11 when an error is present (copying it into Const.shimingtext), otherwise 1;
				// any other message gives 2.
				if (res.getMessage().toString().equals("已认证激活")) {
					Const.shiming=0;
					LogUtil.w(toString(), " res.getMessage().toString()" + res.getMessage().toString()+Const.shiming);
				} else if (res.getMessage().toString().equals("未认证")) {
					try {
						// If the error is null, toString throws and the catch sets 1, so the else
						// branch is not what handles a missing error.
						if ((res.getError().toString())!=null) {
							Const.shimingtext=res.getError().toString();
							Const.shiming=11;
						
						}else {
							Const.shiming=1;
						}
					} catch (Exception e) {
						Const.shiming=1;
					}
					LogUtil.w(toString(), " res.getMessage().toString()" + res.getMessage().toString()+Const.shiming);
				}else {
					Const.shiming=2;
					LogUtil.w(toString(), " res.getMessage().toString()" + res.getMessage().toString()+Const.shiming);
				}
				// StringUtils.isEmpty treats both null and "" as empty, so the view, and with it
				// the dialog listener, is visible only when the reply has an error to show.
				if (StringUtils.isEmpty(error)) {
					view.setVisibility(View.GONE);
				}else {
					view.setVisibility(View.VISIBLE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						new AlertDialog.Builder(activity).setTitle("否决原因").setMessage(error).show();
					}
				});
				
			} else {
				TabToast.makeText(activity, "获取认证信息失败");
			}
			super.onPostExecute(res);
		}
	}

}
