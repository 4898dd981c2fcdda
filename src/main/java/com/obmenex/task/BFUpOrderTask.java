/*
 * Creates a payment order on the server and hands the returned data to UPPayAssistEx to start
 * payment. doInBackground builds an order number from the stored config and a liushui value,
 * copies that number and the amount into static fields of RFBApplication where other code can read
 * them, and POSTs to upOrder/upOrder. A missing or unparseable reply becomes a NetResult with
 * error code 3. onPostExecute dismisses the dialog, starts payment on code 0 and otherwise toasts
 * the message; when startPay returns -1 it offers to install the payment plugin.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

public class BFUpOrderTask extends AsyncTask<String, LoadingDialog, NetResult> {
	private Activity activity;
	private ProgressDialog loading=null;
	public BFUpOrderTask(Activity activity,ProgressDialog progressdialog)
	{	
		this.activity = activity;
		loading = progressdialog;
	}

	@Override
	protected NetResult doInBackground(String... r) {
		Map<String, String> map = new HashMap<String, String>();
		// r[0] is the amount and is sent as given, without URL encoding.
		map.put("money", r[0]);
		SignInfoEntity signentity = ORMUtil.getConfig(activity);
		// Fetched once and reused below, so the posted orderNum and RFBApplication.cankaohao
		// always hold the same value.
		String liushui = ORMUtil.getLiushui_Add(activity);
		// Plain concatenation with no separator: term number "T01", lordnum "L02" and liushui
		// "000123" give "T01L02000123".
		map.put("orderNum", signentity.getTermNum()+signentity.getLordnum()+liushui);
		// Set before the request, so these static fields change even when the POST later fails.
		RFBApplication.cankaohao = signentity.getTermNum()+signentity.getLordnum()+liushui;
		RFBApplication.money = r[0];
		String jsonStr = HttpUtils.getHttpStringByPOST(Const.bfpostURL
				+"upOrder/upOrder", map);
		NetResult ret;
		if (jsonStr != null) {
			try {
				Gson gson = new Gson();
				ret = gson.fromJson(jsonStr, NetResult.class);
				if (ret == null || ret.getErrorcode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(jsonStr);
			} catch (Exception e) {
				ret = new NetResult();
				ret.setErrorcode(3);
				ret.setMessage("报文解析失败!");
			}
		} else {
			ret = new NetResult();
			ret.setErrorcode(3);
			ret.setMessage("报文解析失败!");
		}
		return ret;
	}

	@Override
	protected void onPostExecute(NetResult res) {
		if(loading!=null)
		{
			loading.dismiss();
		}
		if (res.getErrorcode() == 0) {
          // The reply's return message is handed to startPay together with two null arguments and
          // "00", all passed through unchanged.
          int ret = UPPayAssistEx.startPay(activity, null, null, res.getReturnMessage(), "00"); 
          if(ret == -1){
              // 未安装控件，给出提示，防止用户没有安装，如果安装了忽略此步骤
              AlertDialog.Builder builder = new AlertDialog.Builder(activity);
              builder.setTitle("安装提示");
              builder.setMessage("请先安装支付插件");
              builder.setPositiveButton("确认",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int arg1) {
                              // The positive button starts the plugin install through
                              // UPPayAssistEx.installUPPayPlugin with the same activity.
                              if (dialog instanceof AlertDialog) {
                                  UPPayAssistEx.installUPPayPlugin(activity);
                              }
                          }
                      });

              // The negative button only lets the dialog close; no payment is attempted.
              builder.setNegativeButton("取消",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int arg1) {
                              if (dialog instanceof AlertDialog) {
                              }
                          }
                      });
              AlertDialog adlg = builder.create();
              adlg.show();
          }
		} else {
			TabToast.makeText(activity, res.getMessage());
		}
		super.onPostExecute(res);
	}

}
