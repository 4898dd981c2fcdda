/*
 * POSTs cankaohao and date to LoadImageServlet and forwards the raw reply string, unparsed, to a
 * Handler. doInBackground only fetches and logs. onPostExecute dismisses the optional dialog and,
 * if a handler was given, sends an IMAGE_HANDLE message whose bundle holds the reply under
 * IMAGE_CONTEXT and the cankaohao under IMAGE_ORDER, so the receiver can match the reply to its
 * order.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmenex.entity.Const;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class DownLoadImageTask extends AsyncTask<String, LoadingDialog, String>{

	private String logkey="com.obmenex.task.DownLoadImageTask";

	private Activity activity;
	private String date;
	private String cankaohao;
	private Handler myHandler;
	private ProgressDialog loading =null;
	public static final String IMAGE_CONTEXT="image";
	public static final String IMAGE_ORDER="order";
	public static final Integer IMAGE_HANDLE=1;
	public DownLoadImageTask(Activity activity,String date,String cankaohao,Handler mHandle,ProgressDialog loading){
		super();
		this.activity = activity;
		this.date = date;
		this.cankaohao = cankaohao;
		this.myHandler = mHandle;
		this.loading = loading;
	}
	@Override
	protected String doInBackground(String... r) {
	    Map<String, String> map = new HashMap<String, String>();
		map.put("cankaohao",this.cankaohao);
		map.put("date",this.date);
		// res may be null when the request fails; it is passed on to the handler unchanged.
		String res = HttpUtils.getHttpStringByPOST(Const.url + "LoadImageServlet",map);
		LogUtil.e(logkey, "下载最新"+res);
		return res;
	} 
	@Override
	protected void onPostExecute(String res) {
		if(loading !=null)
			loading.dismiss();
		// With no handler the reply is dropped after the dialog closes.
		if(myHandler !=null)
		{
			Message msg=new Message();
			msg.what=DownLoadImageTask.IMAGE_HANDLE;
			Bundle bundle=new Bundle();
			bundle.putString(DownLoadImageTask.IMAGE_CONTEXT, res);
			bundle.putString(DownLoadImageTask.IMAGE_ORDER, this.cankaohao);
			msg.setData(bundle);
		    myHandler.sendMessage(msg);
		}
		super.onPostExecute(res);
	}

}
