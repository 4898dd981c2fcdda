/*
 * Uploads a signature image to UpSinImage together with a reference number, on a worker thread.
 * The image bytes are Base64-encoded and URL-encoded into the form. On code 0 the raw bytes are
 * also saved locally through FileService, named by the reference number, before returning. The UI
 * thread dismisses the dialog, then either toasts success and finishes the activity or toasts the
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
import com.obmenex.utils.FileService;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传签名图片任务
 */
public class UpSignImageTask extends
		AsyncTask<String, LoadingDialog, SignInfoEntity> {

	private Activity activity;
	private ProgressDialog loading = null;
	private byte[] image;

	/**
	 * image must be non-null, because doInBackground encodes it unconditionally.
	 */
	public UpSignImageTask(Activity activity, byte[] image,
			ProgressDialog loading) {
		this.activity = activity;
		this.image = image;
		this.loading = loading;
	}

	@Override
	protected SignInfoEntity doInBackground(String... params) {
		Map<String, String> mp = new HashMap<String, String>();

		// Base64.DEFAULT wraps lines with newlines, and URL-encoding turns those and '+' and '/'
		// into percent escapes so they survive the form.
		mp.put("image", URLEncoder.encode(new String(Base64.encode(image, Base64.DEFAULT))));
		// params[0] is the reference number. It is also used below as the name of the local file.
		mp.put("cankaohao", params[0]);

		String res = HttpUtils.getHttpStringByPOST(Const.url + "UpSinImage", mp);

		SignInfoEntity entity = null;
		if (res != null) {
			try {
				// 解析返回值
				Gson gson = new Gson();
				entity = gson.fromJson(res, SignInfoEntity.class);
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

		// 上传成功后在本地保存图片
		if (entity.getResultCode() == 0) {
			try {
				FileService service = new FileService(activity);
				// A save failure is only printed. The entity keeps code 0, so the user sees
				// success even without a local copy.
				service.save(params[0], image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	@Override
	protected void onPostExecute(SignInfoEntity res) {
		if (loading != null) {
			loading.dismiss();
		}

		// The code is non-null here, because codeless replies were already replaced.
		if (res.getResultCode() == 0) {
			TabToast.makeText(activity, "上传成功!");
			activity.finish();
		} else {
			TabToast.makeText(activity, res.getMessage());
		}

		super.onPostExecute(res);
	}
}
