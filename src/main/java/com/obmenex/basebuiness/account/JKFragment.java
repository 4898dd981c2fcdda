/*
 * Shows the account screen and sends each row's tap to a screen, a dialog or a background task. On
 * view creation it wires the password-change and logout rows from the inflated view, then looks up
 * the remaining rows through the host activity and sends their taps through one switch in onClick.
 * Every resume starts a state task and an info query keyed by the configured number. The same
 * query also runs from initView and from the refresh icon. Withdrawal rows open an amount dialog
 * whose mode 0, 1 or 2 picks the T0, T1 or settle task. Static fields in Const gate the settle
 * dialog and the verification screen.
 */
package com.obmenex.basebuiness.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenex.basebuiness.more.changepwd.ModifyPassActivity;
import com.obmenex.basebuiness.other.WaterBillActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.GetStateTask;
import com.obmenex.task.LogoutTask;
import com.obmenex.task.QueryInfoTask;
import com.obmenex.task.SettleTask;
import com.obmenex.task.T0TixianTask;
import com.obmenex.task.T1TixianTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.AlertDialogInputPass;
import com.obmenex.views.ProgressDialogUtil;

import me.maxwin.view.Anim;

public class JKFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static and public, so it is reachable without a fragment reference; each initView reassigns
	 * it to the view found at that moment.
	 */
	public static TextView kejtyysr;
	private RelativeLayout puttx;
	private RelativeLayout jistx;
	private RelativeLayout shengqtx;
	private RelativeLayout jiaoycx;
	private RelativeLayout mycard;
	private RelativeLayout shimrz;
	private RelativeLayout shuakqsz;
	private RelativeLayout mycardview;
	private RelativeLayout carnumdview;
	private RelativeLayout freeLayout=null;
	private ImageView account_f5;
	/**
	 * Shared by the info queries, logout and settle; onResume, showLogoutDialog and settle each
	 * replace it with a new dialog.
	 */
	private ProgressDialog progressDialog;
	private boolean isFlag = true;
	
	private ImageView swImage = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the two rows wired in findView are looked up on this inflated view; the rest come
		// from the activity in initView.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rfb_account_view, null);
		findView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before initListener, because initListener calls methods on the fields
		// that initView fills.
		initView();
		initListener();
	}
	

	@Override
	public void onResume() {
		// Any exception from either task or the config lookup is swallowed, so resume goes on
		// without the refresh.
		try {
			GetStateTask task = new GetStateTask(getActivity());
			task.execute();
			// Each resume builds a new dialog and hands it to the info task.
			progressDialog = ProgressDialogUtil.getProgressDialog("提交数据.........",getActivity());
			QueryInfoTask info=new QueryInfoTask(getActivity(),progressDialog);
			info.execute(ORMUtil.getConfig(getActivity()).getSaruNum());
		} catch (Exception e) {

		}

		super.onResume();
	}	
	

	private void initView(){
		// On first creation this runs before onResume, so the task gets whatever progressDialog
		// holds then, null if nothing has set it yet.
		QueryInfoTask info = new QueryInfoTask(getActivity(), progressDialog);
		info.execute(ORMUtil.getConfig(getActivity()).getSaruNum());

		// 初始化控件对象
		account_f5 = (ImageView) getActivity().findViewById(R.id.account_f5);
		puttx = (RelativeLayout) getActivity().findViewById(R.id.account_puttx);
		jistx = (RelativeLayout) getActivity().findViewById(R.id.account_jistx);
		shengqtx = (RelativeLayout) getActivity().findViewById(
				R.id.account_shengqtx);
		jiaoycx = (RelativeLayout) getActivity().findViewById(R.id.account_jiaoycx);
		mycard = (RelativeLayout) getActivity().findViewById(R.id.account_mycard);
		shimrz = (RelativeLayout) getActivity().findViewById(R.id.account_shimrz);
		shuakqsz = (RelativeLayout) getActivity().findViewById(
				R.id.account_shuakqsz);
		mycardview = (RelativeLayout) getActivity().findViewById(R.id.mycard_view);
		carnumdview = (RelativeLayout) getActivity().findViewById(R.id.cardnum_view);

		kejtyysr = (TextView) getActivity().findViewById(R.id.account_kejtyysr);

	}

	private void initListener() {
		// 注册点击事件
		account_f5.setOnClickListener(this);
		shengqtx.setOnClickListener(this);
		puttx.setOnClickListener(this);
		jistx.setOnClickListener(this);
		jiaoycx.setOnClickListener(this);
		mycard.setOnClickListener(this);
		shimrz.setOnClickListener(this);
		shuakqsz.setOnClickListener(this);
		mycardview.setOnClickListener(this);
		carnumdview.setOnClickListener(this);
	}
	

	private void findView(View view){
		 // Both handlers read RFBApplication.isLogin at tap time, not at wiring time, so a later
		 // login takes effect without rebuilding the view.
		 RelativeLayout  modifyPassLayout = (RelativeLayout) view.findViewById(R.id.account_修改密码);
		 modifyPassLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!RFBApplication.isLogin) {
					TabToast.makeText(getActivity(), "未登录");
				}else{
				Intent intent = new Intent(getActivity(),ModifyPassActivity.class);
				getActivity().startActivity(intent);
				}
			}
		});
		 
		 
		 RelativeLayout  zhuxiao = (RelativeLayout) view.findViewById(R.id.account_layout_账户注销);
		 zhuxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!RFBApplication.isLogin) {
					TabToast.makeText(getActivity(), "未登录");
				}else{
					showLogoutDialog();
				}
			}
		});
	}
	
	private void showLogoutDialog() {
		// The wait dialog is shown before the password prompt, and LogoutTask receives it.
		progressDialog = ProgressDialog.show(getActivity(), "请等待...", "正在操作...");
		LogoutTask logoutTask = new LogoutTask(getActivity(), progressDialog);
		// The prompt object is not kept; building it with the task is the whole step.
		new AlertDialogInputPass(getActivity(), logoutTask);
	}
	

	@Override
	// 点击事件由该函数处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_f5:
			account_f5();
			break;
		case R.id.account_puttx:
			// Row to mode: account_puttx opens mode 1 (T1), account_jistx mode 0 (T0),
			// account_shengqtx mode 2 (settle).
			account_shengqtx(1);
			break;
		case R.id.account_jistx:
			account_shengqtx(0);
			break;
		case R.id.account_shengqtx:
			account_shengqtx(2);
			break;
		case R.id.account_jiaoycx:
			account_jiaoycx();
			break;
		case R.id.mycard_view:
			account_mycard();
			break;

		case R.id.cardnum_view:
			cardnum_view();
			break;
		case R.id.account_shimrz:
			account_shimrz();
			break;
		case R.id.account_shuakqsz:
			account_shuakqsz();
			break;

		default:
			break;
		}

	}

	// 刷新资金
	public void account_f5() {
		// Spins the icon and reruns the info query with the current shared dialog.
		Anim.animxuanzhuan(account_f5);
		QueryInfoTask info = new QueryInfoTask(getActivity(), progressDialog);
		info.execute(ORMUtil.getConfig(getActivity()).getSaruNum());
	}

	// 展开
	public void account_mycard() {
		// account_mycard and cardnum_view are inverses: each hides one of the two views and shows
		// the other.
		Anim.animxiangyou(mycardview);
		Anim.animxiangzuo(carnumdview);
		mycardview.setVisibility(View.GONE);// 隐藏自己
		carnumdview.setVisibility(View.VISIBLE);// 展开其他

	}

	// 收回
	private void cardnum_view() {
		Anim.animxiangyou(carnumdview);
		Anim.animxiangzuo(mycardview);
		carnumdview.setVisibility(View.GONE);// 隐藏自己
		mycardview.setVisibility(View.VISIBLE);// 展开其他

	}

	// 交易查询
	private void account_jiaoycx() {
		Intent intent = new Intent();
		// 设置跳转到那个界面
		intent.setClass(getActivity(), WaterBillActivity.class);
		// 开始跳转
		startActivity(intent);
	}

	// 刷卡设置
	private void account_shuakqsz() {
		Intent intent = new Intent();
		// 设置跳转到那个界面
		intent.setClass(getActivity(), ChoiceDeviceActivity.class);
		// 开始跳转
		startActivity(intent);

	}

	// 申请提现（输入金额）
	private void account_shengqtx(int vid) {
		// The layout is inflated fresh on each call, so the EditText captured by the button
		// listener belongs to this dialog alone.
		View view = (LayoutInflater.from(getActivity()))
				.inflate(R.layout.view_editbox_layout, null);
		TextView info = (TextView) view.findViewById(R.id.infotext);
		TextView view1 = (TextView) view.findViewById(R.id.shijmoney);
		final EditText edit = (EditText) view.findViewById(R.id.txmoney);
		// Callers pass only 0, 1 or 2.
		int title = 0;
		switch (vid) {
		case 0:
			title = R.string.account_jistx;
			info.setText(R.string.shengqtx_jithk_info);
			view.findViewById(R.id.shijmoney).setVisibility(View.GONE);
			break;
		case 1:
			title = R.string.account_puttx;
			info.setText(R.string.shengqtx_puthk_info);
			view.findViewById(R.id.shijmoney).setVisibility(View.GONE);
			break;
		case 2:
			// A null balance means it has not loaded yet; the dialog is not built and a wait toast
			// shows instead.
			if (Const.kejtysr == null) {
				TabToast.makeText(getActivity(), "正在加载数据，请稍后...");
				return;
			}
			title = R.string.account_shengqtx;
			info.setText(R.string.shengqtx_shengqtx_info);
			// Appends the available balance to the info text already set from the string resource.
			info.setText(info.getText().toString() + Const.kejtysr);
			view.findViewById(R.id.shijmoney).setVisibility(View.GONE);
			break;
		}

		new AlertDialog.Builder(getActivity()).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String textmoney = edit.getText().toString();
						double d;
						try {
							// An empty or non-numeric entry throws here and shows an error toast;
							// the dialog still closes, as AlertDialog buttons dismiss it by
							// default.
							d = Double.valueOf(textmoney);
						} catch (Exception e) {
							TabToast.makeText(getActivity(), "请输入正确金额！");
							return;
						}
						// 这里掉接口进行提交处理
						if (vid != 2 && d < 100) {
							TabToast.makeText(getActivity(), "金额过低，无法提现");

						} else {

							if (vid == 0) {
								
								LogUtil.e(toString(), "T0TixianTask");
								 T0TixianTask t0 = new T0TixianTask(getActivity());
								 // The raw typed text is sent, not the parsed double, so "0100" is
								 // passed exactly as entered.
								 t0.execute(textmoney);
							} else if (vid == 1) {
								
								LogUtil.e(toString(), "T1TixianTask");
								T1TixianTask t1 = new T1TixianTask(getActivity());
								t1.execute(textmoney);
							} else if (vid == 2) {
								// Only settle shows a wait dialog, which replaces the shared
								// field.
								progressDialog = ProgressDialog.show(
										getActivity(), "请等待...", "正在操作...");
								SettleTask st = new SettleTask(getActivity(),
										progressDialog);
								st.execute(textmoney);
							}
						}

					}
				}).setNegativeButton("取消", null).create().show();
	}

	// 实名认证
	private void account_shimrz() {
		if (!RFBApplication.isLogin) {
			TabToast.makeText(getActivity(), "未登录");
		}else{
		// Const.shiming: -1 means still querying, 0 already verified, 2 review in progress; any
		// other value, such as 1, opens AttestationActivity.
		if (Const.shiming == -1) {
			TabToast.makeText(getActivity(), "正在查询，请稍后...");
			return;
		}else if(Const.shiming==0){
			 TabToast.makeText(getActivity(), "已认证激活!无须再次认证");
			return;
		}else if(Const.shiming==2){
			TabToast.makeText(getActivity(), "认证中...请耐心等待");
			 return;
		}
		Intent intent = new Intent(getActivity(),
				AttestationActivity.class);
		getActivity().startActivity(intent);
	}
	}

	
}
