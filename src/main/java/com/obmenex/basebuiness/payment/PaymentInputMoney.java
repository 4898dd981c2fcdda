/*
 * Amount-entry screen for a card payment. A twelve-key pad builds an amount in cents, shown as a
 * yuan string, and a card reader manager chosen from the Const flags reads the card. The result of
 * the PIN screen is then handed back to that manager. On every resume a background thread posts
 * the account state to the server, and MyHandler turns the outcome into navigation. A matching
 * status starts a second thread that checks the bound bank card. The text in moneyShow is the only
 * store of the amount, and getInputMoney parses it back.
 */
package com.obmenex.basebuiness.payment;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderListenerDefault;
import com.lantafen.CardReaderManager;
import com.lantafen.aichuang.AichuangAudioManager;
import com.lantafen.aichuang.AichuangPadManager;
import com.lantafen.newlandimpl.NewLandAudioManager;
import com.lantafen.wiseemv.WiseemvManager;
import com.lantafen.wisepad.L2WisepadManager;
import com.lantafen.wisepad.WisepadManager;
import com.google.gson.Gson;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.account.AttestationActivity;
import com.obmenex.basebuiness.other.BankNameActivity;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 输入金额界面
 */
public class PaymentInputMoney extends BaseViewActivity implements View.OnClickListener {

	private Button shuaka_btn;
	private TextView moneyShow;
	/**
	 * Set in initCSwiper and left null when the selected mode or reader code has no manager.
	 * onClick checks for null before it starts a swipe.
	 */
	private CardReaderManager cardManager = null;
	private CardReaderListener listener = null;
	private Boolean needReadCarder = false;
	public static int opt;
	private int choiceDevice;
	private TextView date;
	private ProgressDialog pd;
	private TextView cardShow;// 显示卡号的地方
	/**
	 * Created on the UI thread, so messages sent from the worker threads are handled there.
	 */
	private Handler handler = new MyHandler();
	// 交易类型
	private String bisstype = "02";


	private boolean checkPermission;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inputmoney);
		setTitle("输入刷卡金额");
		setBack(true);
		needReadCarder = Const.needReadCarder;


		bisstype = getIntent().getStringExtra("bisstype");

		LogUtil.e(toString(), "bisstype:" + bisstype);

		// Must run here because onResume writes to moneyShow and cardShow, which initView finds.
		initView();
		// 初始化设备
		initCSwiper();
	}

	/**
	 * Const.yinorlan selects the reader family. A value of 1 picks an audio manager by
	 * Const.audiocardreader codes 1 to 3. A value of 2 picks a Bluetooth manager by
	 * Const.bluetoothcardreader codes 1 and 2, with Const.lanya2or4 choosing between the two
	 * code-2 managers. Code 0, Bluetooth code 3, any other code, or any other mode value leaves
	 * cardManager null.
	 */
	private void initCSwiper() {
		// 初始化Pos连接
		listener = new CardReaderListenerImpl();

		if (Const.yinorlan==1) {

			switch (Const.audiocardreader) {

			case 0:

				TabToast.makeText(this, "暂未开通音频刷卡器服务");

				break;
			case 1:

				LogUtil.e(toString(), "艾创音频刷卡器");

				cardManager = AichuangAudioManager.getInstance(this, listener);

				break;

			case 2:

				LogUtil.e(toString(), "BBPOS音频刷卡器");

				cardManager = WiseemvManager.getInstance(this, listener);

				break;

			case 3:

				LogUtil.e(toString(), "新大陆音频刷卡器");

				cardManager = NewLandAudioManager.getInstance(this, listener);

				break;
			}
		}else if (Const.yinorlan==2) {

			switch (Const.bluetoothcardreader) {


			case 0:

				TabToast.makeText(this, "暂未开通蓝牙刷卡器服务");

				break;
			case 1:

				LogUtil.e(toString(), "艾创蓝牙刷卡器");

				cardManager = AichuangPadManager.getInstance(this, listener);

				break;
			case 2:

				if (Const.lanya2or4) {

					LogUtil.e(toString(), "BBPOS 4.0 蓝牙刷卡器");

					cardManager = WisepadManager.getInstance(this, listener);

				}else {

					LogUtil.e(toString(), "BBPOS 2.0 蓝牙刷卡器");

					cardManager = L2WisepadManager.getInstance(this, listener);

				}

				break;

			case 3:

				LogUtil.e(toString(), "艾创蓝牙刷卡器");
				TabToast.makeText(this, "暂未适配此品牌蓝牙刷卡器");

				break;
			}

		}

		// Initialization runs only when the manager has neither a work key nor a connection, so a
		// manager that is already set up keeps its state.
		if (cardManager != null && !cardManager.isInitWorkKey() && !cardManager.isConnected()) {

 			LogUtil.e(toString(), "初始化读卡器:");

 			cardManager.initCardReader();


		}
		// The type code is passed on every call, even when initialization was skipped.
		if (cardManager != null) {
			cardManager.setBissType(bisstype);
		}

	}

	private void initView() {
		shuaka_btn = (Button) findViewById(R.id.shuaka_btn);
		// bt1 to bt12 all share onClick, which tells them apart by id for bt10 and otherwise by
		// each view's tag.
		shuaka_btn.setOnClickListener(this);
		moneyShow = (TextView) findViewById(R.id.showMoney);// 显示输入金额
		cardShow = (TextView) findViewById(R.id.card);
		findViewById(R.id.bt1).setOnClickListener(this);
		findViewById(R.id.bt2).setOnClickListener(this);
		findViewById(R.id.bt3).setOnClickListener(this);
		findViewById(R.id.bt4).setOnClickListener(this);
		findViewById(R.id.bt5).setOnClickListener(this);
		findViewById(R.id.bt6).setOnClickListener(this);
		findViewById(R.id.bt7).setOnClickListener(this);
		findViewById(R.id.bt8).setOnClickListener(this);
		findViewById(R.id.bt9).setOnClickListener(this);
		findViewById(R.id.bt10).setOnClickListener(this);
		findViewById(R.id.bt11).setOnClickListener(this);
		findViewById(R.id.bt12).setOnClickListener(this);
	}

	/***********************************************************************************************************/
	/*************************************** 监听卡座 **********************************************************/
	/***********************************************************************************************************/
	class CardReaderListenerImpl extends CardReaderListenerDefault{

		@Override
		public void cardInfo(Map mp) {
		}

		/**
		 * Once the card has been read, opens the PIN screen with request code 1 and the amount in
		 * cents, also storing that amount in RFBApplication.money. onActivityResult completes the
		 * exchange.
		 */
		@Override
		public void onSwipeCardOver() {
			if (pd != null) {
				pd.dismiss();
			}
			LogUtil.e(toString(), "刷卡完毕!!!");
			Intent intent = new Intent(PaymentInputMoney.this, BankPWActivity.class);
			intent.putExtra("money", getInputMoney());
			RFBApplication.money = getInputMoney();
			intent.putExtra("taskType", 2);
			PaymentInputMoney.this.startActivityForResult(intent, 1);
		}

		/**
		 * Returns true only when both the card number and the encrypted second track turn into
		 * non-empty strings.
		 */
		private boolean validate(Map mp) {
			boolean b = false;
			// 校验卡号
			if (!StringUtils.isEmpty(mp.get("cardNumber") + "")) {
				// 校验二磁道数据
				String enc2 = mp.get("encTrack2") + "";
				if (!StringUtils.isEmpty(enc2)) {
					b = true;
				}
			}
			return b;

		}

		@Override
		public void cardError(String message) {
			if (pd != null) {
				pd.dismiss();
			}
			TabToast.makeText(getApplicationContext(), message);
		}

		@Override
		public void beginCard() {  // 开始刷卡

			LogUtil.e(toString(), "开始刷卡");

		}

		@Override
		public void cardEnd() {  // 停止刷卡

			if (pd != null) {
				pd.dismiss();
			}
		}

		/**
		 * Unlike cardError, this leaves any progress dialog open.
		 */
		@Override
		public void cardErrorMessage(String message) {
			TabToast.makeText(getApplicationContext(), message);
		}

	}

	@Override
	public void finish() {
		// The reader is released before finishing. This also happens when MyHandler finishes the
		// activity after a state check.
		if (cardManager != null) {
			cardManager.free();
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		// Runs on every return, including after the PIN screen: it resets the date, card and
		// amount, and starts a new state check each time.
		TextView date = (TextView) findViewById(R.id.date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curDate = sdf.format(new Date()); // 当期日期
		date.setText(curDate);
		cardShow.setText("");
		moneyShow.setText("￥0.00");
		new CheckStateThread().start();
		super.onResume();
	}

	/***********************************************************************************************************/
	/******************************************* 金额选择 **********************************************************/
	/***********************************************************************************************************/
	@Override
	public void onClick(View v) {
		LogUtil.e(toString(), v.getTag() + "");
		// bt10 clears the amount, and it is tested by id before the tag.
		if (v.getId() == R.id.bt10) {
			moneyShow.setText("￥0.00");
		} else if (v.getTag() != null) {
			Vibrator myVibrator = (Vibrator) this
					.getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(new long[] { 0, 50 }, -1);
			// Tags 0 to 9 append a digit and -2 deletes the last one. Other numbers are ignored,
			// and a tag that is not a number lands in the catch with no change.
			Integer tag = -1;

			try {
				tag = Integer.parseInt(v.getTag().toString());
				if(tag>=0 && tag<=9){
					// The amount is held in cents. "￥12.34" becomes "1234", and appending 5 gives
					// "12345", which is divided by 100 and shown as "￥123.45". From "￥0.00", the
					// string "000" plus 7 shows "￥0.07".
					String money = getInputMoney();
					// Input longer than 11 digits is refused, so the value stays well inside the
					// range a double holds exactly.
					if(money.length()>11){
						TabToast.makeText(getApplicationContext(),
								"输入金额过长");
					}else{
						money+=tag;
						Double b = new Double(money) / 100;
						DecimalFormat df1 = new DecimalFormat("###0.00");
						moneyShow.setText("￥"+df1.format(b));
					}
				}else if(tag==-2){//删除
					String money = getInputMoney();
					// Drops the last cents digit: "1234" becomes "123", shown as "￥1.23".
					money = money.substring(0, money.length()-1);
					LogUtil.e(toString(), "money" + money);
					Double b = new Double(money) / 100;
					DecimalFormat df1 = new DecimalFormat("###0.00");
					moneyShow.setText("￥"+df1.format(b));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.shuaka_btn) {
				//刷卡
				LogUtil.e(toString(), "刷卡金额" + getInputMoney());
				// The test is in cents, so any amount below ￥0.10 is refused; "￥0.09" reads as 9.
				if (Double.parseDouble(getInputMoney())<10) {
					
					TabToast.makeText(getApplicationContext(),"无效的金额");
					
				} else if (cardManager != null && (cardManager.isConnected() || cardManager.isInitWorkKey())) {

					// The reader receives the displayed yuan text without the currency sign, such
					// as "12.34", rather than the cents string.
					cardManager.startOnlineCardReader(moneyShow.getText().toString().replace("￥", ""));

				} else {

					TabToast.makeText(getApplicationContext(),"刷卡头未初始化");
				}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { //返回数据

		LogUtil.e(toString(), "返回数据" + requestCode);

		// Request code 1 is the PIN screen opened from onSwipeCardOver.
		switch (requestCode) {

		// 输入密码
		case 1:
			LogUtil.e(toString(), "输入密码返回:" + resultCode);
			switch (resultCode) {
			// On success the entered PIN is passed to the reader. A failure or any other result
			// code stops the reader instead, and the other codes also show a toast.
			case BankPWActivity.INPUT_SUCCESS: // 输入密码完毕

				cardManager.inputPassWord(data.getExtras().getString("password"), "");

				break;
			case BankPWActivity.INPUT_FAIL:
				cardManager.stopCardReader();

				break;
			default:
				cardManager.stopCardReader();
				TabToast.makeText(PaymentInputMoney.this, "取消输入");
				break;
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将输入显示内容的界面转换成正常的金额显示
	 */
	private String getInputMoney(){
		// Strips the decimal point and the currency sign, so the result is the amount in cents as
		// a digit string; "￥0.00" gives "000".
		return moneyShow.getText().toString().replace(".", "").replace("￥", "");
	}

	/**
	 * Turns worker-thread outcomes into navigation. -2 opens AttestationActivity and finishes, -1
	 * shows the message and finishes, 2 starts CheckBankName, and 3 opens BankNameActivity with
	 * the server message and finishes.
	 */
	class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case -2:// 没认证或没实名
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						AttestationActivity.class);
				PaymentInputMoney.this.startActivity(intent);
				PaymentInputMoney.this.finish();
				break;
			case -1:// 获取状态失败
				TabToast.makeText(getApplicationContext(), msg.getData()
						.getString("message"));
				PaymentInputMoney.this.finish();
				break;
			case 2: // 已实名，检验已绑定银行卡
				CheckBankName bankName = new CheckBankName();
				bankName.start();
				break;
			case 3://绑定银行卡信息
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),
						BankNameActivity.class);
				intent2.putExtra("message", msg.getData().getString("message"));
				startActivity(intent2);
				PaymentInputMoney.this.finish();
			}
			// Calling the base dispatch keeps the normal handling of callbacks and handleMessage.
			super.dispatchMessage(msg);
		}

	}
	class CheckStateThread extends Thread {
		/**
		 * Posts the stored config_saru value to GetStateServlet. Only the exact expected status
		 * message in the reply sends 2, and any other parsed reply sends -2. A preference error, a
		 * null reply or a JSON failure sends -1 with a message.
		 */
		@Override
		public void run() {
			String saru = "";
			Map<String, String> mp = new HashMap<String, String>();
			try {
				saru = SharedPreferencesUtil.getInstance(
						getApplicationContext()).getStringValue("config_saru");
			} catch (Exception e) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			mp.put("saru", saru);
			String res = HttpUtils
					.getHttpStringByPOST(Const.url+"GetStateServlet", mp);
			if (res != null) {
				SignInfoEntity entity;
				try {
					entity = new Gson().fromJson(res,
							SignInfoEntity.class);
				} catch (Exception e) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("message", "获取状态失败");
					message.setData(data);
					message.what = -1;
					handler.sendMessage(message);
					return;
				}

				if (entity != null
						&& "已认证激活".equals(entity.getMessage())) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(-2);
				}
			}else {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 检验银行卡绑定
	 */
	class CheckBankName extends Thread {
		/**
		 * Asks the bankCard/check endpoint whether a card is bound. Error code 0 sets
		 * checkPermission, and any other code sends 3 with the server's return message. A null,
		 * non-JSON or code-less reply sends nothing, while a preference error sends -1.
		 */
		@Override
		public void run() {
			Map<String, String> mp = new HashMap<String, String>();
			String saru = "";
			try {
				saru = SharedPreferencesUtil.getInstance(
						getApplicationContext()).getStringValue("config_saru");
			} catch (Exception e) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("message", "获取状态失败");
				message.setData(data);
				message.what = -1;
				handler.sendMessage(message);
				return;
			}
			mp.put("saru", saru);
			// 发送请求
			String res = HttpUtils.getHttpStringByPOST(Const.bfpostURL
					+ "bankCard/check", mp);
			if (res != null) {
				NetResult net = null;
				try {
					net = new Gson().fromJson(res, NetResult.class);
				} catch (Exception e) {
					// 不是JSON的回复同无回复
				}
				if (net == null || net.getErrorcode() == null) {
					return;
				}
				if (net.getErrorcode()==0) {
					//成功
					checkPermission = true;
				}else{
					//失败
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("message", net.getReturnMessage());
					message.setData(data);
					message.what = 3;
					handler.sendMessage(message);
				}
				super.run();
			}

		};
	}
}
