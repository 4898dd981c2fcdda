/*
 * Re-sends an image for the reference number in params[0] and the date in params[1] to
 * ReUpSinImage and toasts the outcome. The image bytes given to the constructor are sent as a
 * Base64 string that is then URL-encoded. Only after the server returns code 0 is the image also
 * saved locally through FileService under the same reference number. Other replies, or null and
 * unparseable ones (mapped to code 3), toast the message.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.FileService;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 重新上传签名图片的task
 * 
 */
public class ReUpImageTask extends AsyncTask<String, LoadingDialog, SignInfoEntity> {
	private ProgressDialog	loading	= null;
	private Activity		activity;
	private byte[]			image;

	public ReUpImageTask(Activity activity, byte[] image, ProgressDialog progressdialog) {
		this.activity = activity;
		this.image = image;
		this.loading = progressdialog;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();
		// Base64.DEFAULT output includes line breaks, and the whole string is URL-encoded before
		// it is added to the form.
		mp.put("image", URLEncoder.encode(new String(Base64.encode(image, Base64.DEFAULT))));
		mp.put("cankaohao", params[0]);
		mp.put("date",params[1]);
		String res = HttpUtils.getHttpStringByPOST(Const.url + "ReUpSinImage", mp);
		SignInfoEntity entity;
		if (res != null) {
			try {
				entity = new Gson().fromJson(res, SignInfoEntity.class);
				// A null or codeless parse is forced into the catch, so the code check below never
				// sees a null code.
				if (entity == null || entity.getResultCode() == null)// an empty reply, or one without a code
					throw new IllegalStateException(res);
			} catch (Exception e) {
				entity = new SignInfoEntity();
				entity.setResultCode(3);
				entity.setMessage("报文解析失败!");
			}
		} else {
			entity = new SignInfoEntity();
			entity.setResultCode(3);
			entity.setMessage("报文解析失败!");
		}
		// The local copy is written only after the server accepts the upload, keyed by params[0];
		// a failed save is only printed and does not change the toast.
		if (entity.getResultCode() == 0) {
			try {
				new FileService(activity).save(params[0], image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	@Override

	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) { // 关闭加载进度框
			loading.dismiss();
		}
		// Code 0 shows a fixed success text; every other code shows the reply's message.
		if (res.getResultCode() == 0) {
			TabToast.makeText(activity, "上传成功!");
		} else {
			TabToast.makeText(activity, res.getMessage());
		}
		super.onPostExecute(res);
	}

}
