/*
 * Fetches balance details for the saru in params[0] from SaruQueryMoney. On the UI thread it
 * writes them into three text views of the calling activity and into static fields on
 * RFBApplication and Const. Which balance fills the second view depends on Const.classname.
 * doInBackground sets result code 0 itself after any successful parse rather than reading one from
 * the reply.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SaruEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询商户余额信息的task
 * 
 */
public class QueryInfoTask extends AsyncTask<String, LoadingDialog, SaruEntity> {
	private ProgressDialog	loading	= null;
	private Activity		context;

	public QueryInfoTask(Activity context, ProgressDialog progressdialog) {
		this.context = context;
		this.loading = progressdialog;
	}

	@Override
	protected SaruEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("saru", params[0]);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "SaruQueryMoney", mp);
		SaruEntity entity;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SaruEntity.class);
				// Code 0 overrides any code in the reply. If Gson returns null for an empty body,
				// this call throws and the catch builds the code-3 entity.
				entity.setResultCode(0);
			} catch (Exception e) {
				entity = new SaruEntity();
				entity.setResultCode(3);
				entity.setMessage("解析信息错误!");
			}
		} else {
			entity = new SaruEntity();
			entity.setResultCode(3);
			entity.setMessage("解析信息错误!");
		}
		// The raw reply is logged, including when it is null.
		LogUtil.e(toString(), res);
		return entity;
	}

	@Override
	protected void onPostExecute(SaruEntity res) {
		if (loading != null) { // 关闭加载进度框
			loading.dismiss();
		}
		TextView jieyyyer = (TextView) context.findViewById(R.id.account_jieyyysr);
		TextView kejtysr = (TextView) context.findViewById(R.id.account_kejtyysr);
		TextView cardnum = (TextView) context.findViewById(R.id.cardnum_num);
		// This view is filled before the code check, so on failure it receives getMoney from the
		// fallback entity.
		jieyyyer.setText(res.getMoney());
		if (res.getResultCode() == 0) {
			/** 封装信息输出 **/
			RFBApplication.jieyyyer = res.getMoney();
			// Example: classname "chianrb" or "manager" shows getAmount, "lpls" shows
			// getT0linemoney_true, and any other name leaves the view and Const.kejtysr unchanged.
			if (Const.classname.equals("chianrb")||Const.classname.equals("manager") ) {
				kejtysr.setText(res.getAmount());
				Const.kejtysr=res.getAmount();
				LogUtil.e(toString(), "可即提营业余额" + Const.kejtysr);
			} else if (Const.classname.equals("lpls")) {
				kejtysr.setText(res.getT0linemoney_true());
				Const.kejtysr=res.getT0linemoney_true();
				LogUtil.e(toString(), "可即提营业余额" + Const.kejtysr);
			}
			// The card number is copied to the static field and its view only on code 0.
			RFBApplication.cardNum = res.getCardNum();
			cardnum.setText(res.getCardNum());
		}
		super.onPostExecute(res);
	}

}
