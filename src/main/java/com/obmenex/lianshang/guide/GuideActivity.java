/*
 * Shows the guide pages in a horizontal MyScrollLayout with a progress bar. A background thread
 * posts message 1 to the handler, which swaps the progress bar for the start button. Pressing
 * start stores load_flag "1", which RFBActivity treats as the guide already seen, then opens
 * RFBMainActivity. Two back presses within two seconds shut down the whole app.
 */
package com.obmenex.lianshang.guide;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.main.RFBMainActivity;
import com.obmenex.custom.MyScrollLayout;
import com.obmenex.lianshang.R;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

public class GuideActivity extends BaseViewActivity {
	long exitTime;// 按两次返回键退出应用

	DisplayMetrics dm = null;
	private Button startBtn;
	private MyScrollLayout scrollLayout;
	private ProgressBar progressbar;
	private TextView tip;

	/**
	 * Fallback width until the display metrics are read in setMyContentView.
	 */
	int screenWidth = 320;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_guide);
		// 获取屏幕宽度
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initView();
		getData(); // 获取数据
	}
	private void getData() {
		// 后台线程通知主线程初始化完成
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	/**
	 * Created with no Looper argument while the activity is constructed, so it binds to that
	 * thread's Looper and runs handleMessage where the views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startBtn.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.INVISIBLE);
				tip.setText(R.string.guide_inited);
				tip.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * 初始化
	 */
	private void initView() {
		scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		scrollLayout.setmOrientation(0);
		progressbar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		tip = (TextView) findViewById(R.id.tip);
		startBtn = (Button) findViewById(R.id.btn);
		startBtn.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Storing "1" makes RFBActivity's first branch skip the guide on later starts.
			SharedPreferencesUtil.getInstance(GuideActivity.this).putValue("load_flag", "1");
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, RFBMainActivity.class);
			startActivity(intent);
			finish();
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// With exitTime at 0, the first press is far past 2000 ms, so it shows the toast
				// and records the time. A second press, say 1500 ms later, falls to quitAPP.
				if (System.currentTimeMillis() - exitTime > 2000) {
					exitTime = System.currentTimeMillis();
					TabToast.makeText(GuideActivity.this,
							getResources().getString(R.string.exit_destroy_app));
				} else {
					quitAPP();
				}
				// Returning true consumes the back key, so the default finish does not run on the
				// first press.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void quitAPP() {
		try {
			RFBApplication application = (RFBApplication) getApplication();
			// Closes screens through the activity manager and then finishes the static list before
			// killing the process. Any exception is swallowed, so a failure leaves the app
			// running.
			application.getActivityManager().popAllActivityExceptOne(
					GuideActivity.class);
			RFBApplication.exitAll();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		} catch (Exception e) {
		}
	}
}
