/*
 * Runs an about screen whose four rows check for updates, toast a version label, open a phone
 * window for feedback, or toast that rating is not yet open. The update check is asynchronous:
 * CheckVersionTask gets the handler and reports back by message. The handler then shows either a
 * toast that the app is current or one of two update dialogs. Both dialogs start UpdateService
 * with the app name as an extra; they differ only in whether the user may decline.
 */
package com.obmenex.basebuiness.more.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jj.Service.UpdateService;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.task.CheckVersionTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.TelPhoneWindow;

public class AboutActivity extends BaseViewActivity implements OnClickListener {
	private RelativeLayout aboutJiancgx;
	private RelativeLayout aboutBanbsm;
	private RelativeLayout aboutFank;
	private RelativeLayout aboutQupf;
	/**
	 * Created while the activity is constructed on the main thread, so it binds to that looper and
	 * the dialogs it opens are shown on the UI thread. It overrides dispatchMessage, so
	 * handleMessage and any message callback are bypassed.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			if (what == CheckVersionTask.HAVE_NewVERSION) {
				// getInt returns 0 when "tag" is missing, so a message without it counts as
				// HAVE_TO only if that constant is 0.
				Integer need = msg.getData().getInt("tag");
				LogUtil.e(toString(), "need " + need);
				if (need == CheckVersionTask.HAVE_TO) {
					showUpdateDialog();
				} else {
					showUpdateDialogDiss();
				}
			} else if (what == CheckVersionTask.NOHAVE_NewVERSION) {
				TabToast.makeText(AboutActivity.this, "当前为最新版本");
			}
		}

	};

	@Override
	public void setMyContentView() {
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
		setTitle("关于我们");
		setBack(true);
		// initview fills the row fields that initlistener then uses, so swapping these calls would
		// dereference null fields.
		initview();
		initlistener();
	}

	private void initview() {
		aboutJiancgx = (RelativeLayout) findViewById(R.id.about_jiancgx);
		aboutBanbsm = (RelativeLayout) findViewById(R.id.about_banbsm);
		aboutFank = (RelativeLayout) findViewById(R.id.about_fank);
		aboutQupf = (RelativeLayout) findViewById(R.id.about_qupf);

	}

	private void initlistener() {
		aboutJiancgx.setOnClickListener(this);
		aboutBanbsm.setOnClickListener(this);
		aboutFank.setOnClickListener(this);
		aboutQupf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_jiancgx:// 检查更新
			// The task returns at once; its outcome comes later as a HAVE_NewVERSION or
			// NOHAVE_NewVERSION message to handler.
			CheckVersionTask task = new CheckVersionTask(handler);
			task.execute();
			break;
		case R.id.about_banbsm:// 版本说明
			TabToast.makeText(this, "V 1.0");
			break;
		case R.id.about_fank:// 反馈拨
			// Static shared field, assigned before TelPhoneWindow is started.
			Const.teltitle = "反馈请拨：";
			startActivityForResult(new Intent(AboutActivity.this,
					TelPhoneWindow.class), 1);
			break;

		case R.id.about_qupf:// 去评分
			TabToast.makeText(this, "暂未开放");
			break;

		default:
			break;
		}
	}

	/**
	 * Mandatory variant: it has only an update button and setCancelable(false), so back or an
	 * outside tap cannot close it.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent updateIntent = new Intent(
										AboutActivity.this,
										UpdateService.class);
								updateIntent.putExtra(
										"app_name",
										getResources()
												.getString(
														R.string.app_name));
								startService(updateIntent);
							}
						}).setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Optional variant: same text and update action as showUpdateDialog, plus a cancel button that
	 * only dismisses. It still cannot be closed with back.
	 */
	private void showUpdateDialogDiss() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent updateIntent = new Intent(
										AboutActivity.this,
										UpdateService.class);
								updateIntent.putExtra(
										"app_name",
										getResources()
												.getString(
														R.string.app_name));
								startService(updateIntent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
	}
}
