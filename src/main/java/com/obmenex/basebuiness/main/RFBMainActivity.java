/*
 * Hosts a tabbed main screen. It builds the tab fragments, hands them with the radio group and
 * content container to FragmentTabAdapter, and shows tab 0. The header is updated from the
 * adapter's tab-change callback. It neither checks the login state on start nor reacts on resume.
 * Two back presses within 2000 ms clear stored settings, mark the user logged out and end the
 * process.
 */
package com.obmenex.basebuiness.main;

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
import com.obmenex.basebuiness.more.MoreFragment;
import com.obmenex.basebuiness.rfb.RFBFragment;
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
	public class RFBMainActivity extends BaseFragmentActivity {
			long exitTime ;// 用于判断 返回键双击事件
			FragmentTabAdapter tabAdapter;
			public List<Fragment> fragments = new ArrayList<Fragment>();
			private RadioGroup rgs;//页眉 和页尾
			private int checkIndex=1;
			@Override
			protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.rfb_main_view);
		            try {
		                	LogUtil.e(toString(), "这样实例化没问题么");
		                	// Created by class name. On failure the exception is only printed and
		                	// the list starts with RFBFragment.
		                	Class name= Class.forName("com.obmenex.basebuiness.rfb.ClassNameRFBFragment");
		                	fragments.add((Fragment)name.newInstance());
		                	
		                } catch (Exception e) {
		                	e.printStackTrace();
		                	
		                }
					// With a successful reflective load the list holds four fragments. setTitles
					// has no case for index 3, so the header keeps its previous state there.
					fragments.add(new RFBFragment());
					fragments.add(new JKFragment());
					fragments.add(new MoreFragment());
					rgs = (RadioGroup)this.findViewById(R.id.tabs_rg);
					rgs.getChildAt(0).setSelected(true);
					setTitles(0);
					tabAdapter = new FragmentTabAdapter(this, fragments,
							R.id.tab_content, rgs);
					
					tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
						@Override
						public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
								int checkedId, int index) {
							LogUtil.e(toString(), "Extra---- " + index + " checked!!! ");
							checkIndex=index;
							setTitles(checkIndex);
							
						}				
					});
					backBtn();
					// Shows tab 0 explicitly once the listener is registered, then marks the first
					// radio child selected again.
					tabAdapter.showTab(0);
					rgs.getChildAt(0).setSelected(true);
		}
		private void backBtn() {
			ImageButton back = (ImageButton) this.findViewById(R.id.menu_back);
			back.setVisibility(View.GONE);		
		}
	    /**
	     * Maps a tab index to the header. Index 0 shows the logo image, no text and the nav bar; 1
	     * and 2 hide the image, set the tab's string and hide the nav bar.
	     */
	    private void setTitles(int which) {
	    	ImageView title_image =(ImageView)this.findViewById(R.id.menu_title_image);
			TextView title = (TextView) this.findViewById(R.id.menu_title);
			View  titlebar=this.findViewById(R.id.nav_bar); 
			switch (which) {
			case 0:
				title_image.setVisibility(View.VISIBLE);	
				title.setText(null);
				titlebar.setVisibility(View.VISIBLE); 	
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
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

						// Example: last hint at 5000 ms, next press at 6500 ms. The gap of 1500 is
						// not over 2000, so quitAPP runs. A press at 8000 ms instead would reset
						// exitTime and repeat the hint.
						if ((System.currentTimeMillis() - exitTime) > 2000) {
								exitTime = System.currentTimeMillis();
								TabToast.makeText(RFBMainActivity.this, getResources().getString(R.string.exit_destroy_app));
						}
						else {
								// 执行推出操作
								quitAPP();
						}

						// Back key-downs are always consumed; other keys fall through to the
						// superclass.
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
			// Clears the five stored config values, sets isLogin false, pops all activities except
			// GuideActivity, calls exitAll and kills the process. Exceptions are swallowed
			// silently.
			try {
				SharedPreferencesUtil.getInstance(RFBMainActivity.this).putValue("config_liushui", null);
				SharedPreferencesUtil.getInstance(RFBMainActivity.this).putValue("config_pici", null);
				SharedPreferencesUtil.getInstance(RFBMainActivity.this).putValue("config_saru", null);
				SharedPreferencesUtil.getInstance(RFBMainActivity.this).putValue("config_term", null);
				SharedPreferencesUtil.getInstance(RFBMainActivity.this).putValue("config_random", null);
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
