/*
 * Runs a password-reset form. The code button checks the phone, sends a YanZhenMaInfo with type
 * "2" and starts a 120-second TimeCount that locks the button. The update button checks the phone,
 * a six-character code, the ID card, a non-empty new password and its repeat, in that order, and
 * shakes the first field that fails. When all pass, pwdupdate sends a WjpwdInfo to WjpwdTask
 * behind a ProgressDialog. pwdupdate takes the phone from struserphone, which wjmm_update_submit
 * fills just before calling it.
 */
package com.obmenex.basebuiness.login;

import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.task.WjpwdTask;
import com.obmenex.task.YanZhenMaTask;
import com.obmenex.utils.RfbUtil;
import com.obmenex.utils.TabToast;

import me.maxwin.view.Anim;

import org.apache.commons.lang.StringUtils;

public class WjpwdActivity extends BaseViewActivity implements View.OnClickListener {

	private EditText userphone;
	private EditText yanzm;
	private EditText userID;
	private EditText newpwd;
	private EditText newpwdr;
	private Button yanzzbtn;
	private Button submit;
	private FrameLayout updateview;
	private Button updatesubmit;
	private String struserphone;
	private String stryanzm;
	private String struserID;
	private String strnewpwd;
	private String strnewpwdr;
	private Boolean updateviewshow = false;

	Anim anim = new Anim();
	Const config = new Const();
	private ProgressDialog progressdialog;
	private TimeCount time;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_login_wjpwd_view);
		setTitle("忘记密码");
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		setBack(true);// 展示返回键
		initview();
		initListener();
	}

	private void initview() {
		userphone = (EditText) findViewById(R.id.wjmm_user_phone);// 用户手机号
		yanzm = (EditText) findViewById(R.id.login_wjmm_duanxyz);// 用户短信验证码
		userID = (EditText) findViewById(R.id.login_wjmm_idcard);// 身份证号
		newpwd = (EditText) findViewById(R.id.wjmm_user_newpwd);// 新密码
		newpwdr = (EditText) findViewById(R.id.wjmm_user_newpwdr);// 重复
		yanzzbtn = (Button) findViewById(R.id.login_wjmm_duanxyzbtn);// 获取验证码按钮
		submit = (Button) findViewById(R.id.wjmm_submit);// 确定
		updatesubmit = (Button) findViewById(R.id.wjmm_update_submit);// 更改密码确定
		updateview = (FrameLayout) findViewById(R.id.wjmm_update_view);
	}

	private void initListener() {
		submit.setOnClickListener(this);
		updatesubmit.setOnClickListener(this);
		yanzzbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; ids without a case do nothing.
		switch (view.getId()) {
		case R.id.login_wjmm_duanxyzbtn:// 获取验证码
			login_wjmm_duanxyzbtn();
			break;
		case R.id.wjmm_update_submit:// 确认更改密码
			wjmm_update_submit();
			break;
		default:
			break;
		}
	}

	private void login_wjmm_duanxyzbtn() {// 获取验证码
		struserphone = userphone.getText().toString().trim();
		// A bad phone number gets a toast here, not the shake used on submit.
		if (!RfbUtil.isMobileNO(struserphone)) {
			TabToast.makeText(this, "请输入正确的手机号码");
		} else {
			YanZhenMaTask.YanZhenMaInfo info = new YanZhenMaTask.YanZhenMaInfo();
			info.setPhone(struserphone);
			info.setType("2");
			YanZhenMaTask task = new YanZhenMaTask(WjpwdActivity.this, null);
			task.execute(info);
			time.start(); // 设置好参数，开始计时。
		}
	}

	private void wjmm_update_submit() {// 验证各项输入

		struserphone = userphone.getText().toString().trim();
		stryanzm = yanzm.getText().toString().trim();
		struserID = userID.getText().toString().trim();
		strnewpwd = newpwd.getText().toString().trim();
		strnewpwdr = newpwdr.getText().toString().trim();
		if (!RfbUtil.isMobileNO(struserphone)) {
			anim.animyaohuang(userphone);
		} else if (!(stryanzm.length() == 6)) {
			anim.animyaohuang(yanzm);
		} else if (!RfbUtil.IsIDcard(struserID)) {
			anim.animyaohuang(userID);
		} else if (!StringUtils.isNotEmpty(strnewpwd)) {
			anim.animyaohuang(newpwd);
		} else if (!strnewpwdr.equals(strnewpwd)) {
			anim.animyaohuang(newpwdr);
		} else {
			pwdupdate();
		}
	}

	private boolean infoyanzhen(String struserphone, String stryanzm,
			String struserID) {
		// TODO 验证验证码正确性
		return true;
	}

	private void pwdupdate() {// 修改密码
		WjpwdTask.WjpwdInfo info = new WjpwdTask.WjpwdInfo();
		// struserphone was set by wjmm_update_submit just before this call. The other values are
		// read again from their fields.
		info.setPhone(struserphone);
		info.setCode(yanzm.getText().toString().trim());
		info.setIdcard(userID.getText().toString().trim());
		// newpwdr has already been checked to match newpwd.
		info.setPassword(newpwdr.getText().toString().trim());
		progressdialog = ProgressDialog.show(WjpwdActivity.this, "请等待...",
				"正在操作...");
		WjpwdTask task = new WjpwdTask(WjpwdActivity.this, progressdialog);
		task.execute(info);
	}

	/**
	 * The countdown locks yanzzbtn. onTick truncates, so 59800 ms left shows 59. onFinish unlocks
	 * the button after 120000 ms.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yanzzbtn.setText("重新验证");
			yanzzbtn.setClickable(true);
			yanzzbtn.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yanzzbtn.setClickable(false);
			yanzzbtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
			yanzzbtn.setTextColor(getResources().getColor(R.color.B3_gray));
		}
	}
}
