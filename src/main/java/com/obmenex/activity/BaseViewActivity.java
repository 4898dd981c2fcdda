/*
 * Base for activities that share a title bar. onCreate registers the activity in RFBApplication
 * and in MyActivityManager's stack, then calls setMyContentView, so the title and back helpers
 * work only after the subclass sets a layout containing menu_title and menu_back. onDestroy
 * removes it only from RFBApplication; the MyActivityManager stack keeps it until
 * popAllActivityExceptOne runs.
 */
package com.obmenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;

import org.apache.commons.lang.StringUtils;

/**
 * 抽象的Activity：子类在 setMyContentView 中设置界面，标题栏为 menu_title 与 menu_back
 */
public abstract class BaseViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RFBApplication.add(this);
		MyActivityManager.getScreenManager().pushActivity(this);
		setMyContentView();
	}

	@Override
	protected void onDestroy() {
		RFBApplication.remove(this);
		super.onDestroy();
	}

	/**
	 * 子类在此请求窗口特性并设置界面
	 */
	public abstract void setMyContentView();

	/****************************************************************
	 * Method setTitle : 设置标题
	 */
	public void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.menu_title);
		// A null or empty title leaves the current text in place.
		if (StringUtils.isNotEmpty(title))
			tv.setText(title);
	}

	/**
	 * 显示返回键（点击关闭本页）或隐藏
	 */
	public void setBack(boolean show) {
		// Without menu_back in the layout, findViewById returns null and the calls below throw.
		View back = findViewById(R.id.menu_back);
		if (show) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}
	}

	/**
	 * 在输入框上提示错误并让其获得焦点
	 */
	public void setError(EditText editText, String message) {
		editText.setError(message);
		editText.requestFocus();
	}
}
