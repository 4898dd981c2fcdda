/*
 * Collects verification data: three text fields and four photos (shenfengz, shenfenf, yinhangka,
 * shenfenq), then submits them through an AttestationTask. Tapping a photo remembers it in
 * clickImage and opens SelectPicPopupWindow for a result. onActivityResult then shows the chosen
 * picture in that view and stores JPEG bytes in the array matching its id. Tapping shenfenq first
 * swaps to a second panel, scid_info_view, whose button swaps back and opens the picker.
 * renzhenshow records which panel is showing, so Back returns to the first panel instead of
 * closing the screen.
 */
package com.obmenex.basebuiness.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelteria.robert.comm.util.StringUtil;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.task.AttestationTask;
import com.obmenex.utils.ImageUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.utils.UriUtils;
import com.obmenex.views.DebugWindow;
import com.obmenex.views.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;

import me.maxwin.view.Anim;

public class AttestationActivity extends BaseViewActivity implements View.OnClickListener{

	private ImageView shenfengzView = null;
	private ImageView shenfengfView = null;
	private ImageView shenfengqView = null;
	private ImageView yinhangkaView = null;
	private EditText idcard;
	private EditText bankName;
	private EditText cardNo;
	/**
	 * Compressed JPEG bytes for each photo. Each stays null until a picture is accepted for it,
	 * and submit will not start while any of the four is null.
	 */
	private byte[] shenfenf;
	private byte[] shenfenz;
	private byte[] yinhangka;
	private byte[] shenfenq;
	/**
	 * The view that started the current picker request. onActivityResult uses its id to choose
	 * which array to fill, so it must be set before the picker opens.
	 */
	private ImageView clickImage = null;
	private Button submitbtn;
	private Button scidinfoviewbtn;//下一步
	private ProgressDialog progressDialog;
	/**
	 * True while renzheng_view is the visible panel; false after shenfenq has shown
	 * scid_info_view.
	 */
	private boolean renzhenshow = true;
	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_renzheng);
		setTitle("认证");
		setBack(true);
		idcard = (EditText)findViewById(R.id.idcard);
		bankName = (EditText)findViewById(R.id.bankName);
		cardNo = (EditText)findViewById(R.id.cardNo);
        shenfengzView = (ImageView)findViewById(R.id.shenfengz);
        shenfengfView = (ImageView)findViewById(R.id.shenfenf);
        shenfengqView = (ImageView)findViewById(R.id.shenfenq);
        yinhangkaView = (ImageView)findViewById(R.id.yinhangka);
        submitbtn = (Button)findViewById(R.id.submit_bt);
        scidinfoviewbtn = (Button)findViewById(R.id.scid_info_view_btn);
        // When Const.shiming equals 11, DebugWindow opens for a result with request code 1 as soon
        // as the screen is built.
        if (Const.shiming==11) {
        	startActivityForResult(new Intent(AttestationActivity.this,DebugWindow.class), 1);
		}
        
        shenfengzView.setOnClickListener(this);
        shenfengfView.setOnClickListener(this);
        shenfengqView.setOnClickListener(this);
        yinhangkaView.setOnClickListener(this);
        scidinfoviewbtn.setOnClickListener(this);
        submitbtn.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// On the first panel Back behaves normally. On the second it animates back to
			// renzheng_view and returns without calling the superclass, so the activity stays
			// open.
			if (renzhenshow) {
				return super.onKeyDown(keyCode, event);
			} else {
				Anim.animxiangzuo(findViewById(R.id.renzheng_view));
				Anim.animxiangyou(findViewById(R.id.scid_info_view));
				findViewById(R.id.renzheng_view).setVisibility(View.VISIBLE);
				findViewById(R.id.scid_info_view).setVisibility(View.GONE);
				renzhenshow = true;
				return false;
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	   /**
		 * 点击事件
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// Leaves the second panel and opens the picker without setting clickImage. The
				// view stored by the earlier shenfenq tap therefore receives the picture.
				case R.id.scid_info_view_btn:
					Anim.animxiangzuo(findViewById(R.id.renzheng_view));//动画
					Anim.animxiangyou(findViewById(R.id.scid_info_view));
					findViewById(R.id.renzheng_view).setVisibility(View.VISIBLE);
					findViewById(R.id.scid_info_view).setVisibility(View.GONE);
					renzhenshow = true;
					startActivityForResult(new Intent(AttestationActivity.this,SelectPicPopupWindow.class), 1);
					break;
				case R.id.yinhangka:
				case R.id.shenfengz:
				case R.id.shenfenf:
					clickImage = (ImageView)v;
					Intent cameraIntent = new Intent(AttestationActivity.this,SelectPicPopupWindow.class);
					startActivityForResult(cameraIntent, 1);
					break;
				case R.id.shenfenq:
					clickImage = (ImageView)v;
					Anim.animxiangzuo(findViewById(R.id.scid_info_view));//动画
					Anim.animxiangyou(findViewById(R.id.renzheng_view));
					findViewById(R.id.renzheng_view).setVisibility(View.GONE);
					findViewById(R.id.scid_info_view).setVisibility(View.VISIBLE);
					renzhenshow = false;
					break;
				case R.id.submit_bt:
					// The checks run in order and stop at the first failure with a toast and a log
					// line, so each tap reports only one missing item.
					if (StringUtil.isEmpty(idcard.getText().toString())) {
						TabToast.makeText(AttestationActivity.this, "请输入店铺名称");
						LogUtil.i(toString(), "请输入店铺名称");
						break;
					}
					if (StringUtil.isEmpty(bankName.getText().toString())) {
						TabToast.makeText(AttestationActivity.this, "请输入银行（及）银行卡所在开户支行营业点全称");
						LogUtil.i(toString(), "请输入银行（及）银行卡所在开户支行营业点全称");
						break;
					}
					if (StringUtil.isEmpty(cardNo.getText().toString())) {
						TabToast.makeText(AttestationActivity.this, "请输入支行联行号");
						LogUtil.i(toString(), "请输入支行联行号");
						break;
					}
					if (shenfenz==null) {
						TabToast.makeText(AttestationActivity.this, "必须上传身份证正面图片");
						LogUtil.i(toString(), "必须上传身份证正面图片");
						break;
					}
					if (shenfenf==null) {
						TabToast.makeText(AttestationActivity.this, "必须上传身份证反面图片");
						LogUtil.i(toString(), "必须上传身份证反面图片");
						break;
					}
					if (yinhangka==null) {
						TabToast.makeText(AttestationActivity.this, "必须上传手持身份证图片");
						LogUtil.i(toString(), "必须上传手持身份证图片");
						break;
					}
					if (shenfenq==null) {
						TabToast.makeText(AttestationActivity.this, "必须上传结算银行卡正面图片");
						LogUtil.i(toString(), "必须上传结算银行卡正面图片");
						break;
					}

					// The dialog is handed to the task. The task receives the cardNo text, the
					// idcard text and the bankName text as its three arguments, in that order.
					progressDialog = ProgressDialog.show(AttestationActivity.this, "请等待...", "正在操作...");
					AttestationTask task = new AttestationTask(AttestationActivity.this,shenfenz, shenfenf, yinhangka, shenfenq, progressDialog);
					String name = ((EditText)findViewById(R.id.cardNo)).getText().toString();
					String idcard = ((EditText)findViewById(R.id.idcard)).getText().toString();
					task.execute(name,idcard,bankName.getText().toString());
					break;
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			LogUtil.i(toString(), "拍照返回" + requestCode+" result "+resultCode+" data "+data);
			Bitmap image = null;
			String filepath = "";
			// The branch follows resultCode, not requestCode. Case 1 reads the returned Intent:
			// either a Uri or, failing that, a bitmap under "data" in its extras. Case 2 reads
			// workupload.jpg on external storage. Any other code leaves image null, so nothing is
			// stored.
			switch (resultCode) {
			case 1:
				if (data != null) {
					Uri mImageCaptureUri = data.getData();  
					if (null != mImageCaptureUri) {
						try{
							filepath = UriUtils.getRealPath(mImageCaptureUri,AttestationActivity.this);
							// The path is decoded by ImageUtils into a byte stream and then into a
							// Bitmap for the preview. Any exception is printed and leaves image
							// null, so no bytes are stored.
							image = getBitMap(ImageUtils.decodeBitmap(UriUtils.getRealPath(mImageCaptureUri,AttestationActivity.this)).toByteArray());
							if (image!=null) {
								clickImage.setImageBitmap(image);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// With no Uri, filepath stays empty, so the stored bytes below come
							// from this extras bitmap rather than from a downscaled file.
							filepath = "";
							TabToast.makeText(getApplicationContext(),"注意此手机不支持压缩图片，请尝试选择相册中的图片");
							image = (Bitmap)extras.getParcelable("data");
							if (image!=null) {
								clickImage.setImageBitmap(image);
							}
						}
					}
				}
				break;
			case 2:
				filepath = Environment.getExternalStorageDirectory()+"/workupload.jpg";
				image =  getBitMap(ImageUtils.decodeBitmap(Environment.getExternalStorageDirectory()+"/workupload.jpg").toByteArray());
				clickImage.setImageBitmap(image);
				break;
			default:
				//未选中图片
				break;
			}
			// With a file path, the stored bytes come from a fresh downscaled decode of that file
			// rather than from the preview bitmap. Without a path, the preview bitmap itself is
			// compressed. Each array is reset to null first so the previous picture is dropped
			// before the new one is converted.
			if (image != null) {
				switch (clickImage.getId()) {
				case R.id.yinhangka:
					yinhangka =null;
					if (!StringUtil.isEmpty(filepath)) {
						yinhangka = bitmap2Bytes(getSmallBitmap(filepath));
					} else {
						yinhangka = bitmap2Bytes(image);
					}
					if (yinhangka==null) {
						TabToast.makeText(AttestationActivity.this, "图片压缩失败，请重试");
					}
					break;
				case R.id.shenfengz:
					shenfenz = null;
					if (!StringUtil.isEmpty(filepath)) {
						shenfenz = bitmap2Bytes(getSmallBitmap(filepath));
					} else {
						shenfenz = bitmap2Bytes(image);
					}
					if (shenfenz==null) {
						TabToast.makeText(AttestationActivity.this, "图片压缩失败，请重试");
					}
					break;
				case R.id.shenfenf:
					shenfenf = null;
					if (!StringUtil.isEmpty(filepath)) {
						shenfenf = bitmap2Bytes(getSmallBitmap(filepath));
					} else {
						shenfenf = bitmap2Bytes(image);
					}
					if (shenfenf==null) {
						TabToast.makeText(AttestationActivity.this, "图片压缩失败，请重试");
					}
					break;
				case R.id.shenfenq:
					shenfenq = null;
					if (!StringUtil.isEmpty(filepath)) {
						shenfenq = bitmap2Bytes(getSmallBitmap(filepath));
					} else {
						shenfenq = bitmap2Bytes(image);
					}
					if (shenfenq==null) {
						TabToast.makeText(AttestationActivity.this, "图片压缩失败，请重试");
					}
					break;
				}
			}
		}
		/**
		 * Decodes twice. The first pass uses inJustDecodeBounds and reads only the size. The
		 * second decodes pixels with a sample size computed for a 480 by 800 target, so large
		 * photos load at reduced resolution. decodeFile returns null if the file cannot be
		 * decoded.
		 */
		public static Bitmap getSmallBitmap(String filePath) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, 480, 800);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, options);
		}
		/**
		 * Worked example: a 3000 by 4000 photo against 480 by 800 gives a widthRatio of
		 * round(6.25)=6 and a heightRatio of round(5.0)=5, so 5 is returned. An image within both
		 * limits, or one whose bounds read failed and left negative sizes, keeps 1.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				// Calculate ratios of height and width to requested height and width
				final int heightRatio = Math.round((float) height/ (float) reqHeight);
				final int widthRatio = Math.round((float) width / (float) reqWidth);
				// Choose the smallest ratio as inSampleSize value, this will guarantee
				// a final image with both dimensions larger than or equal to the
				// requested height and width.
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			return inSampleSize;
		}
		/**
		 * 将图片转成二进制单位
		 * @param bm
		 * @return
		 */
		private byte[] bitmap2Bytes(Bitmap bm){
				// Compresses at JPEG quality 80. These bytes are what ends up in the arrays passed
				// to AttestationTask.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();   
				bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				return baos.toByteArray();
		   }
		/**
		 * 将二进制转成图片
		 * @param imageData
		 * @return
		 */
		 private Bitmap getBitMap(byte[] imageData){
			 // Decodes the whole array from offset 0. BitmapFactory returns null for data it
			 // cannot decode.
			 return BitmapFactory.decodeByteArray(imageData, 0,imageData.length);
		}
}
