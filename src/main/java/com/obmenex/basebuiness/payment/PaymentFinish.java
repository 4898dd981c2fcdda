/*
 * Fills a receipt screen from the static fields of RFBApplication, lets the cardholder draw a
 * signature in a dialog, and uploads the drawing as a PNG. A tap on the signature image or its
 * caption opens WritePadDialog, and its confirm button calls refreshActivity back through
 * DialogListener. refreshActivity uses UpSignImageTask for a new trade. It uses ReUpImageTask with
 * the trade date when a time was handed over through RFBApplication.tradeTime. PaintView keeps the
 * stroke path and the signed flag, which the dialog checks before it hands back an image.
 */
package com.obmenex.basebuiness.payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.ReUpImageTask;
import com.obmenex.task.UpSignImageTask;
import com.obmenex.utils.TabToast;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 交易完成：显示签购单（取自各消费task填好的RFBApplication），持卡人签名后上传签名图片。
 * 从流水补签时RFBApplication.tradeTime有值，按交易日期重新上传。
 */
public class PaymentFinish extends BaseViewActivity implements DialogListener,
		View.OnClickListener {

	private ImageView sign;
	/**
	 * Null or empty means a new trade. Any other value sets both the payment time shown on screen
	 * and which upload task runs.
	 */
	private String tradeTime = null;// 补签的交易时间 yyyy-MM-dd HH:mm:ss

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paymentfinish);
		setTitle("签购单");
		setBack(true);
		// 只对这一次补签有效，用后清空，以免之后的交易被当成补签
		tradeTime = RFBApplication.tradeTime;
		RFBApplication.tradeTime = null;

		show(R.id.mfrchant_no, RFBApplication.mfrchant_no);
		show(R.id.terminal_no, RFBApplication.terminal_no);
		show(R.id.card_number, RFBApplication.card_number);
		show(R.id.exp_date, RFBApplication.exp_date);
		show(R.id.iss_no, RFBApplication.iss_no);
		show(R.id.aco_no, RFBApplication.aco_no);
		show(R.id.batch_no, RFBApplication.pici);
		show(R.id.vouchen_no, RFBApplication.vouchen_no);
		show(R.id.auth_no, RFBApplication.auth_no);
		show(R.id.cankaohao, RFBApplication.cankaohao);
		show(R.id.amoumt, RFBApplication.money);
		// With no time handed over, the current clock time is shown in the same yyyy-MM-dd
		// HH:mm:ss layout, so both branches look alike.
		show(R.id.zhifushijian, StringUtils.isEmpty(tradeTime) ? new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()) : tradeTime);

		sign = (ImageView) findViewById(R.id.sign);
		sign.setOnClickListener(this);
		// The image and its caption open the same pad, because onClick ignores which view was
		// tapped.
		findViewById(R.id.qz_txt).setOnClickListener(this);
	}

	/**
	 * A null value shows as an empty field.
	 */
	private void show(int id, String value) {
		((TextView) findViewById(id)).setText(value == null ? "" : value);
	}

	@Override
	public void onClick(View v) {// 签名
		new WritePadDialog(this, this).show();
	}

	/**
	 * 签名板交回签名图：显示并上传
	 */
	@Override
	public void refreshActivity(Object object) {
		Bitmap bitmap = (Bitmap) object;
		sign.setImageBitmap(bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The progress dialog is handed to the upload task, and this method keeps no reference of
		// its own to close it.
		ProgressDialog pd = ProgressDialog.show(this, "上传签名", "正在上传...");
		if (StringUtils.isEmpty(tradeTime)) {
			// 成功后保存在本地并关闭本页面
			new UpSignImageTask(this, out.toByteArray(), pd).execute(RFBApplication.cankaohao);
		} else {
			// If the time fails to parse, the raw string is sent as the date.
			String date = tradeTime;
			try {
				// Keeps only the yyyy-MM-dd part of a value stored as yyyy-MM-dd HH:mm:ss.
				date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(tradeTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The task receives the reference number first and the date second.
			new ReUpImageTask(this, out.toByteArray(), pd).execute(RFBApplication.cankaohao, date);
		}
	}

	/**
	 * 签名板：手指在 tablet_view 上书写，确定后把签名图交给 listener
	 */
	static class WritePadDialog extends Dialog implements View.OnClickListener {
		private DialogListener listener;
		private PaintView paintView;

		/**
		 * Builds the pad inside a dialog without a title; setLayout runs after setContentView so
		 * the dialog spans the full width and its height follows the pad.
		 */
		WritePadDialog(Context context, DialogListener listener) {
			super(context);
			this.listener = listener;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.write_pad);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The drawing surface is created in code and stretched to fill tablet_view, so that
			// container sets the size of the pad.
			paintView = new PaintView(context);
			((ViewGroup) findViewById(R.id.tablet_view)).addView(paintView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			findViewById(R.id.tablet_ok).setOnClickListener(this);
			findViewById(R.id.tablet_clear).setOnClickListener(this);
			findViewById(R.id.tablet_cancel).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tablet_ok:
				// Confirm is refused until at least one stroke has been lifted, so an untouched
				// pad never returns a blank image.
				if (!paintView.signed) {
					TabToast.makeText(getContext(), "请签名");
					return;
				}
				// The dialog closes first, and then the finished drawing goes to the listener.
				dismiss();
				listener.refreshActivity(paintView.getBitmap());
				break;
			case R.id.tablet_clear:
				paintView.clear();
				break;
			// The only other registered button is tablet_cancel, which closes the dialog without a
			// callback.
			default:// tablet_cancel
				dismiss();
				break;
			}
		}
	}

	/**
	 * 手写区：记下手指的轨迹，白底黑字出图
	 */
	static class PaintView extends View {
		private Paint paint = new Paint();
		private Path path = new Path();
		private float lastX, lastY;
		/**
		 * Package-visible so the dialog can read it. It becomes true at the first finger lift and
		 * false again on clear.
		 */
		boolean signed = false;

		PaintView(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Smooths the stroke by using the previous point as the control point and the
				// midpoint to the new point as the end. For example, moving from (10,10) to
				// (20,30) ends the curve at (15,20).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				signed = true;
				break;
			}
			// Saved after every event so the next move curves on from this point.
			lastX = x;
			lastY = y;
			invalidate();
			// Returning true on ACTION_DOWN is what lets the view receive the following move and
			// up events.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		void clear() {
			path.reset();
			signed = false;
			invalidate();
		}

		Bitmap getBitmap() {
			// 未排版时按默认大小出图
			Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 480,
					getHeight() > 0 ? getHeight() : 240, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The white fill comes first because a new ARGB_8888 bitmap starts transparent, and
			// the image should be black on white.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}
	}
}
