/*
 * Hosts gesture-password setup. setMyContentView builds a title-less screen, adds a
 * NinePointLineView into the nine_con container and finds the prompt text. getSetPwd reads the
 * "GUE_PWD" preferences to pick the prompt. On first entry it clears the stored preferences; on
 * the confirmation pass it asks for the pattern again. A set SECOND_ERROR flag overrides the
 * prompt with a mismatch message.
 */
package com.obmenex.basebuiness.guidefunction;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;

public class GuideFunctionActivity extends BaseViewActivity implements
		View.OnClickListener {
	private Button guideBtn = null;
	NinePointLineView  nv; 
	private LinearLayout nine_con;
	TextView showInfo;//手势密码提示
	boolean isSetFirst = false;//判断是否多次输入要对比
	
	@Override
	public void setMyContentView() {
		// requestWindowFeature must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_guidefunction_view);
		setTitle(getResources().getString(R.string.set_guide_txt));
		setBack(false);//左上角是否显示返回按钮
		
		nv = new NinePointLineView(this);
		nine_con =  (LinearLayout) findViewById(R.id.nine_con);
		nine_con.addView(nv);
		
		showInfo = (TextView) findViewById(R.id.show_set_info);

		findView();

	}

	public void getSetPwd() {
		SharedPreferences shareDate = getSharedPreferences("GUE_PWD",
				Activity.MODE_PRIVATE);
		// IS_SET_FIRST defaults to false, so an empty store counts as first entry.
		isSetFirst = shareDate.getBoolean("IS_SET_FIRST", false);
		if (!isSetFirst) {
			showInfo.setText("请设置手势密码");
			shareDate.edit().clear().commit();
		} else {
			showInfo.setText("请再次确认手势密码");

		}

		// On first entry this is read after the synchronous clear, so it is false there; the
		// mismatch prompt can only show during confirmation.
		boolean is_Second_error = shareDate.getBoolean("SECOND_ERROR", false);//判断两次输入手势密码是否一致
		if (is_Second_error) {
			showInfo.setText("和第一次输入手势密码不一致，重新输入");

		}

	}

	private void findView() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

}
