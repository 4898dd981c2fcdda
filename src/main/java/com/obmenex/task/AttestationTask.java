/*
 * Uploads four images and three caller-supplied strings in one POST to NewAttestationServlet, then
 * shows the reply's message as a toast. doInBackground builds the form map, reads "config_saru"
 * from shared preferences, base64-encodes and URL-encodes each image, and always returns a
 * non-null SignInfoEntity: either the parsed reply or a stand-alone one with result code 3.
 * onPostExecute runs on the UI thread, dismisses the dialog that was passed in and toasts the
 * message.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AttestationTask extends AsyncTask<String, LoadingDialog, SignInfoEntity>{
	private Activity activity;

	private byte[] shenfenz;
	private byte[] shenfenf;
	private byte[] yinhangka;
	private byte[] shenfenq;
	
	private ProgressDialog progressDialog=null;
	/**
	 * Each of the four arrays is encoded in doInBackground, so all must be set before execute; the
	 * dialog may be null.
	 */
	public AttestationTask(Activity activity, byte[] shenfenz, byte[] shenfenf,
			byte[] yinhangka, byte[] shenfenq, ProgressDialog progressDialog) {
		super();
		this.activity = activity;
		this.shenfenz = shenfenz;
		this.shenfenf = shenfenf;
		this.yinhangka = yinhangka;
		this.shenfenq = shenfenq;
		this.progressDialog = progressDialog;
	}
	@Override
	protected SignInfoEntity doInBackground(String... r) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The strings go in as r[0], r[1], r[2], but r[1] is sent as "saruName" and r[2] as
			// "zhihang", so callers must pass them in that index order.
			map.put("lianhanghao", URLEncoder.encode(r[0], "UTF-8"));
			map.put("zhihang", URLEncoder.encode(r[2], "UTF-8"));
			map.put("saruName", URLEncoder.encode(r[1], "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String saru = SharedPreferencesUtil.getInstance(activity).getStringValue("config_saru");	  
		map.put("saru",saru);
		// Base64.DEFAULT inserts line breaks, so the encoded text carries newlines that the
		// one-argument URLEncoder.encode then escapes with the platform default charset.
		map.put("shenfenz",URLEncoder.encode(new String(Base64.encode(shenfenz,Base64.DEFAULT))));
		map.put("shenfenf",URLEncoder.encode(new String(Base64.encode(shenfenf,Base64.DEFAULT))));
		map.put("shenfenq",URLEncoder.encode(new String(Base64.encode(shenfenq,Base64.DEFAULT))));
		map.put("yinhangka",URLEncoder.encode(new String(Base64.encode(yinhangka,Base64.DEFAULT))));
		String jsonStr = HttpUtils.getHttpStringByPOST(Const.url + "NewAttestationServlet",
				map);
		SignInfoEntity ret;
		// A null reply and an unparseable one both end as result code 3, so onPostExecute sees one
		// failure code for both.
		if (jsonStr != null) {
			try {
				Gson gson = new Gson();
				ret = gson.fromJson(jsonStr, SignInfoEntity.class);
				if (ret == null || ret.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(jsonStr);
			} catch (Exception e) {
				ret = new SignInfoEntity();
				ret.setResultCode(3);
				ret.setMessage("报文解析失败!");
			}
		} else {
			ret = new SignInfoEntity();
			ret.setResultCode(3);
			ret.setMessage("报文解析失败!");
		}
		return ret;
	}
	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		// res is never null here, because doInBackground always returns an entity.
		if (res.getResultCode() == 0) {
			TabToast.makeText(activity, res.getMessage());
		} else {
			TabToast.makeText(activity, res.getMessage());
		}
		super.onPostExecute(res);
	}

}
