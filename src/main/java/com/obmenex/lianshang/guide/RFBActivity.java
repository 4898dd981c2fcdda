/*
 * Splash screen that shows the logo and starts a CheckVersionTask with this activity's handler.
 * The task's message chooses what happens next: a new version opens either a forced or an optional
 * update dialog; no new version calls nextActivity. nextActivity picks the guide, the function
 * guide or the main screen from the load_flag and login_flag preferences.
 */
package com.obmenex.lianshang.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jj.Service.UpdateService;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.guidefunction.GuideFunctionActivity;
import com.obmenex.basebuiness.main.NewRFBMainActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.R;
import com.obmenex.task.CheckVersionTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.VersionUtil;

public class RFBActivity extends BaseViewActivity {
	

	@Override
	public void setMyContentView() {
		setContentView(R.layout.logo);
		checkVersion();
	}

	/**
	 * Writes both flags before reading them back, so the reads see load_flag "1" and login_flag
	 * "2". The first test fails because flag is "1", and the second needs loginFlag "1", so the
	 * else branch opens NewRFBMainActivity.
	 */
	public void nextActivity() {
			SharedPreferencesUtil.getInstance(this).putValue("load_flag", "1");
			SharedPreferencesUtil.getInstance(this).putValue("login_flag", "2");
			String flag = SharedPreferencesUtil.getInstance(this).getStringValue(
					"load_flag");
			String loginFlag = SharedPreferencesUtil.getInstance(this).getStringValue(
					"login_flag");
			if (!"1".equals(flag)) {
				LogUtil.i(toString(), "into zero");
				Intent intent = new Intent();
				intent.setClass(RFBActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
			} else if ("1".equals(flag)&& loginFlag != null && !"".equals(loginFlag) && "1".equals(loginFlag)) {
				LogUtil.i(toString(), "into one");
				Intent intent = new Intent();
				intent.setClass(RFBActivity.this, GuideFunctionActivity.class);
				startActivity(intent);
				finish();
			} else{
				LogUtil.i(toString(), "into two");
				Intent intent = new Intent();
				intent.setClass(RFBActivity.this, NewRFBMainActivity.class);
				startActivity(intent);
				finish();
			}
		
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			int currentStatus = msg.what;
			// 检测升级
			if (currentStatus == CheckVersionTask.HAVE_NewVERSION.intValue()) {
				// getInt returns 0 when the bundle has no "tag" entry, which then picks the
				// optional dialog unless HAVE_TO equals 0.
				Integer need = msg.getData().getInt("tag");
				LogUtil.i(toString(), "need " + need);
				if (need == CheckVersionTask.HAVE_TO) {
					showUpdateDialog();
				} else {
					showUpdateDialogDiss();
				}
			} else if (currentStatus == CheckVersionTask.NOHAVE_NewVERSION.intValue()) {
				nextActivity();
			}

		}
	};

	/**
	 * 检测版本号
	 */
	private void checkVersion() {

			LogUtil.e(toString(), "首次检查更新");
			// The installed version is stored in Const before the task starts.
			Const.version = VersionUtil.getVersion(this);
			CheckVersionTask task = new CheckVersionTask(handler);
			task.execute(new String[0]);
	}

	/**
	 * 提示升级，取消则进入下一页面
	 */
	private void showUpdateDialogDiss() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				this);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(RFBActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name", getResources()
								.getString(R.string.app_name));
						startService(updateIntent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						nextActivity();
					}
				}).setCancelable(false);
		alert.create().show();
	}

	/**
	 * 提示对话框，强制升级
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				this);
		alert.setIcon(R.drawable.logo);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(RFBActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name", getResources()
								.getString(R.string.app_name));
						startService(updateIntent);
					}

				}).setCancelable(false);
		alert.create().show();
	}

	
}
