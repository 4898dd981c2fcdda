/*
 * An Activity shown as a popup that starts the camera or the gallery and relays the outcome to its
 * launcher by filling the launching intent and returning it. Request code 1 is the camera and 2
 * the gallery, so the results come back crossed, as result codes 2 and 1. Only RESULT_OK is
 * handled, so a cancelled source leaves the picker open. Tapping outside the buttons closes it
 * with no result set.
 */
package com.obmenex.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;

import java.io.File;

/**
 * 选择图片的弹出框：拍照、从相册选择、取消。
 * 拍照的结果写入 外部存储/workupload.jpg 并以 resultCode 2 返回；
 * 相册的结果以 resultCode 1 返回，图片在 getData()（Uri）或 extra "data"（Bitmap）中。
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	/**
	 * Kept from onCreate, so the reply carries back whatever extras the caller put into it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		intent = getIntent();
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to this file instead of returning it, so the camera
			// branch below never reads data.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "workupload.jpg")));
			startActivityForResult(camera, 1);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, 2);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Touches not taken by the buttons close the picker. setResult was never called, so the caller
	 * receives RESULT_CANCELED.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示 resultCode表示有数据
		if (resultCode == RESULT_OK) {
			LogUtil.e(toString(), "result " + requestCode + " resultCode" + resultCode);
			// 拍照（请求 1）回 2；相册把所选图片转交给调用者并回 1
			if (requestCode == 1) {
				setResult(2, intent);
				finish();
			} else {
				// The gallery must return a data intent. Extras are copied first, then the Uri, so
				// a Bitmap or a Uri both reach the caller.
				if (data.getExtras() != null) {
					intent.putExtras(data.getExtras());
				}
				if (data.getData() != null) {
					intent.setData(data.getData());
				}
				setResult(1, intent);
				finish();
			}
		}
	}
}
