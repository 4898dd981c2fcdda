/*
 * Hosts the main tabbed screen. It builds the tab fragments and passes them, with the radio group
 * and the content container, to FragmentTabAdapter. It then updates the shared header whenever the
 * adapter reports a tab change. On creation it opens LoginActivity if RFBApplication.isLogin is
 * false, and on resume it checks tab_rb_a once after a re-login. Two back presses within 2000 ms
 * clear stored settings and end the process.
 */
package com.obmenex.basebuiness.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenex.activity.BaseFragmentActivity;
import com.obmenex.adapter.FragmentTabAdapter;
import com.obmenex.basebuiness.account.JKFragment;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.more.MoreFragment;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lianshang.guide.GuideActivity;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.ArrayList;
import java.util.List;

	/**
	 * 主页框架
	 */
	public class NewRFBMainActivity extends BaseFragmentActivity {
			/**
			 * Time of the last back press that only showed the exit hint. It starts at 0, so the
			 * first press always shows the hint.
			 */
			long exitTime ;// 用于判断 返回键双击事件
			FragmentTabAdapter tabAdapter;
			public List<Fragment> fragments = new ArrayList<Fragment>();
			private RadioGroup rgs;//页眉 和页尾
			private int checkIndex=1;
			@Override
			protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// This must come before setContentView, because Android refuses window
					// features requested after content is added.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.rfb_main_view);
		            try {
		                	LogUtil.e(toString(), "揍你");
		                	// The first tab is created by class name. If that fails, the exception
		                	// is only printed and the list holds two fragments.
		                	Class name= Class.forName("com.obmenex.basebuiness.rfb.ClassNameRFBFragment");
		                	fragments.add((Fragment)name.newInstance());
		                	
		                } catch (Exception e) {
		                	e.printStackTrace();
		                	
		                }
					fragments.add(new JKFragment());
					fragments.add(new MoreFragment());
					rgs = (RadioGroup)this.findViewById(R.id.tabs_rg);
					rgs.getChildAt(0).setSelected(true);
					setTitles(0);
					tabAdapter = new FragmentTabAdapter(this, fragments,
							R.id.tab_content, rgs);
					
					// Receives the position of the newly shown tab and passes it to setTitles.
					tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
						@Override
						public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
								int checkedId, int index) {
							LogUtil.e(toString(), "Extra---- " + checkedId + " checked!!! ");
							checkIndex=index;
							setTitles(checkIndex);
							
						}				
					});
					backBtn();
					
					// LoginActivity is started on top of this screen, which is not finished and
					// stays beneath it.
					if (!RFBApplication.isLogin) {
						Intent intent = new Intent();
						intent.setClass(NewRFBMainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					
					
		}
		@Override
		protected void onResume() {
			super.onResume();
			// isReLogin is shared state; clearing it here means the tab reset happens on one
			// resume only.
			if (RFBApplication.isReLogin  && rgs!= null) {
				rgs.check(R.id.tab_rb_a);
				RFBApplication.isReLogin = false;
			}
		}
		private void backBtn() {
			ImageButton back = (ImageButton) this.findViewById(R.id.menu_back);
			back.setVisibility(View.GONE);		
		}
	    public void setTitles(int which) {
	    	ImageView title_image =(ImageView)this.findViewById(R.id.menu_title_image);
			TextView title = (TextView) this.findViewById(R.id.menu_title);
			View  titlebar=this.findViewById(R.id.nav_bar); 
			switch (which) {
			case 0:
				title_image.setVisibility(View.VISIBLE);	
				title.setText(null);
				// For tab 0 the nav bar is hidden only when Const.classname is "lpls". Indexes
				// other than 0, 1 and 2 leave the header as it is.
				if(Const.classname.equals("lpls")){
					LogUtil.e("项目名", "乐配乐数");
					titlebar.setVisibility(View.GONE); 	
				}else{
					titlebar.setVisibility(View.VISIBLE); 	
				}
				break;
			case 1:
				title_image.setVisibility(View.GONE);	
				title.setText(getResources().getString(R.string.jk_txt));
				titlebar.setVisibility(View.GONE); 	
				break;
			case 2:
				title_image.setVisibility(View.GONE);	
				title.setText(getResources().getString(R.string.more_txt));
				titlebar.setVisibility(View.GONE); 	
				break;
			default:
				break;
		
			}
		}


		/**
		 * 拦截按键事件
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// 按下的如果是BACK，同时没有重复
				boolean flag = false;
				// Example: presses at 10000 and 11500 ms. The first finds a gap over 2000 ms,
				// records 10000 and shows the hint; the second finds 1500 ms and quits. A gap of
				// exactly 2000 ms also quits, since the test is strict.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

						if ((System.currentTimeMillis() - exitTime) > 2000) {
								exitTime = System.currentTimeMillis();
								TabToast.makeText(NewRFBMainActivity.this, getResources().getString(R.string.exit_destroy_app));
						}
						else {
								// 执行推出操作
								quitAPP();
						}

						// A back key-down is consumed in both branches, so the default back
						// handling never finishes the activity.
						flag = true;
				}
				else {
						flag = super.onKeyDown(keyCode, event);
				}

				return flag;
		}
		/**
		 *  退出app
		 */
		private void quitAPP() {
			// Clears five stored config values, marks the user logged out, pops every activity
			// except GuideActivity, and kills the process. An exception is swallowed and skips the
			// remaining steps.
			try {
				SharedPreferencesUtil.getInstance(NewRFBMainActivity.this).putValue("config_liushui", null);
				SharedPreferencesUtil.getInstance(NewRFBMainActivity.this).putValue("config_pici", null);
				SharedPreferencesUtil.getInstance(NewRFBMainActivity.this).putValue("config_saru", null);
				SharedPreferencesUtil.getInstance(NewRFBMainActivity.this).putValue("config_term", null);
				SharedPreferencesUtil.getInstance(NewRFBMainActivity.this).putValue("config_random", null);
				RFBApplication app = (RFBApplication) getApplication();
				RFBApplication.isLogin = false;
				app.getActivityManager().popAllActivityExceptOne(GuideActivity.class);
				RFBApplication.exitAll();
				
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
				System.exit(0);
				LogUtil.e(toString(), "------quitAPP---------");	
			 } catch (Exception e) {
				 
			 }
		}
	}
