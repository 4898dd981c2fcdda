/*
 * Lets the user pick the card reader. Tapping img_yinpin or img_lanya shows its tick and records
 * the choice, 1 or 2, in Const.yinorlan, SharedPreferences and ORMUtil, then closes the screen.
 * The toggle stores a second flag, lanya2or4, in Const and in SharedPreferences. A reader whose
 * Const count is 0 gets its image disabled, and the other reader is selected during setup.
 */
package com.obmenex.basebuiness.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.Constants;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;

public class ChoiceDeviceActivity extends BaseViewActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private ImageView yinping;
	private ImageView lanya;
	private ImageView duiyinping;
	private ImageView duilanya;
	private ToggleButton lanya40;
	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choicedevice);
		setTitle("选择刷卡设备");
		setBack(true);
		initview();
		// When Const.audiocardreader is 0, yinping is disabled and lanya is chosen at once.
		// Because onClick ends with finish(), the screen closes right after setup. If both counts
		// are 0, both selections run and yinping's, written last, wins.
		if (Const.audiocardreader==0) {
			yinping.setEnabled(false);
			onClick(lanya);
		}
		if (Const.bluetoothcardreader==0) {
			lanya.setEnabled(false);
			onClick(yinping);
		}
		// The tick reflects Const.yinorlan: 1 shows the yinping tick, and any other value shows
		// the lanya tick.
		if (Const.yinorlan == 1) {
			duiyinping.setVisibility(View.VISIBLE);
		} else {
			duilanya.setVisibility(View.VISIBLE);
		}
		lanya40.setChecked(Const.lanya2or4);
		// Listeners are attached only after setChecked, so restoring the saved toggle state does
		// not trigger a write.
		initlistener();
	}
	private void initview() {
		yinping = (ImageView)findViewById(R.id.img_yinpin);
		lanya = (ImageView)findViewById(R.id.img_lanya);
		duiyinping = (ImageView)findViewById(R.id.duihao_yinpin);
		duilanya = (ImageView)findViewById(R.id.duihao_lanya);
		lanya40 = (ToggleButton)findViewById(R.id.lanya40);
	}
	private void initlistener() {
		yinping.setOnClickListener(this);
		lanya.setOnClickListener(this);
		lanya40.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_yinpin:
			duiyinping.setVisibility(View.VISIBLE);
			duilanya.setVisibility(View.GONE);
			Const.yinorlan = 1;
			chooseyinpinorlanya(1);
			ORMUtil.setCheckDevice(getApplicationContext(),Constants.DEVICE_CONFIG_YINPIN);
			break;
		case R.id.img_lanya:
			duiyinping.setVisibility(View.GONE);
			duilanya.setVisibility(View.VISIBLE);
			Const.yinorlan = 2;
			chooseyinpinorlanya(2);
			ORMUtil.setCheckDevice(getApplicationContext(),Constants.DEVICE_CONFIG_LANYA);
			break;
		}
		// Runs for any view passed in, including an id not matched above.
		finish();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		writein(isChecked);
		Const.lanya2or4 = isChecked;
	}
	/**
	 * Saves the toggle under "lanya2or4" followed by Const.userphone, so each phone number keeps
	 * its own value in the Const.classname preferences. commit writes synchronously.
	 */
	public void writein(boolean lanya2or4) {
			SharedPreferences mySharedPreferences = getSharedPreferences(
					Const.classname, Activity.MODE_PRIVATE);
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// 保存数据
			editor.putBoolean("lanya2or4"+Const.userphone, lanya2or4);
			LogUtil.e(toString(), "开关" + Const.userphone + ":" + lanya2or4);
			// 提交当前数据
			editor.commit();
	}
	/**
	 * Saves the reader choice under "yinorlan" followed by Const.userphone in the same preferences
	 * file, using the same per-phone scheme as writein.
	 */
	public void chooseyinpinorlanya(int yinorlan) {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				Const.classname, Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 保存数据
		editor.putInt("yinorlan"+Const.userphone, yinorlan);
		LogUtil.e(toString(), "刷卡器" + Const.userphone + ":" + yinorlan);
		// 提交当前数据
		editor.commit();
	}
}
