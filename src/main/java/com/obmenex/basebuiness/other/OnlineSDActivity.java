/*
 * Online card-payment form. When Const.needReadCarder is set at creation, the card number field is
 * filled by a card reader instead of the keyboard. Tapping that field starts the reader.
 * CardReaderListenerImpl shows a swipe dialog, fills card number and expiry, and keeps the
 * encrypted track, its length and the working key in fields. Reader errors reach the handler as
 * toasts and restart the reader, and finish always stops it. The verify button checks amount, name
 * and ID number, then runs UpOrderTask with the form values.
 */
package com.obmenex.basebuiness.other;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderListenerDefault;
import com.lantafen.CardReaderManager;
import com.lantafen.newcardimpl.NewManager;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lplf.R;
import com.obmenex.task.UpOrderTask;
import com.obmenex.utils.ByteUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.CardDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OnlineSDActivity extends BaseViewActivity implements
		View.OnClickListener {

	/**
	 * Compared with Message.what in MyHandler; messages sent without a what value carry 0 and
	 * never match.
	 */
	private static final Integer CARD_SUCCESS = 1;
	CardDialog cardDialog = null;

	/**
	 * twoTrack, twoLen and workKey hold the encrypted second track, its length and the encrypted
	 * working key from the last accepted read.
	 */
	private String twoTrack = null;
	private String workKey = null;
	private String saru = null;
	private String liushui = null;
	private String pici = null;
	private String validate = null;
	private String cvv2 = null;
	private String check = null;
	private String phone = null;
	private String money = null;

	private EditText cardMoney = null;
	private EditText cardCard = null;
	private EditText cardCvv2 = null;
	private EditText cardYear = null;
	private EditText cardMonth = null;
	private EditText cardPhone = null;
	private EditText cardCheck = null;

	/**
	 * Serial fetched for the most recent verify attempt.
	 */
	private String orderLiushui = null;

	private String twoLen = null;

	private ProgressDialog progressdialog;

	private CardReaderManager cardManager = null;
	private CardReaderListener listener = null;
	private Boolean needReadCarder = false;

	private Handler handler = null;

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_online_sd_view);

		setTitle(getResources().getString(R.string.xssd_f_txt));
		setBack(true);

		// Copied once, so a later change to Const.needReadCarder does not affect an open screen.
		// initCardView must come first because hideInputType uses cardCard.
		needReadCarder = Const.needReadCarder;

		initCardView();

		if (needReadCarder) {
			initCSwiper();
			hideInputType();
		}

		// Every message is first toasted with its "message" extra, and then MyHandler processes
		// CARD_SUCCESS. The Handler binds to the looper of the thread running setMyContentView.
		handler = new MyHandler() {
			@Override
			public void dispatchMessage(Message msg) {
				TabToast.makeText(getApplicationContext(),
						msg.getData().getString("message"));

				super.dispatchMessage(msg);
			}

		};

	}

	private void initCSwiper() {
		if (needReadCarder) {

			listener = new CardReaderListenerImpl();

			// The listener must exist before NewManager is built because it is passed in. The
			// reader is created here but only started when the card field is tapped.
			cardManager = new NewManager(this, listener).initCardReader();
			LogUtil.e(this.toString(), "初始化:" + cardManager);
		}
	}

	/**
	 * 屏蔽卡号输入框的系统软键盘
	 */
	private void hideInputType() {
		// Same suppression as on the PIN screen, applied to the card number field so that only the
		// reader fills it. A reflection failure is printed and ignored.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			cardCard.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus = null;
			try {
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(cardCard, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initCardView() {
		cardMoney = (EditText) findViewById(R.id.card_money);
		cardCard = (EditText) findViewById(R.id.card_card);
		cardCvv2 = (EditText) findViewById(R.id.card_cvv2);
		cardYear = (EditText) findViewById(R.id.card_year);
		cardMonth = (EditText) findViewById(R.id.card_month);
		cardPhone = (EditText) findViewById(R.id.card_phone);
		cardCheck = (EditText) findViewById(R.id.card_check);

		cardCard.setOnClickListener(this);
		findViewById(R.id.yz_btn).setOnClickListener(this);
	}

	@Override
	public void finish() {
		if (cardManager != null) {
			cardManager.stopCardReader();
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class CardReaderListenerImpl extends CardReaderListenerDefault {

		@Override
		public void cardInfo(Map mp) {

			// 只记录字段名，不记录卡号和磁道数据
			LogUtil.e(this.toString(), "界面接受数据 :  "
					+ (mp != null ? mp.keySet() : null));

			// The swipe dialog is closed before validation, so it also goes away after a bad read.
			if (progressdialog != null) {
				progressdialog.dismiss();
			}

			if (validate(mp)) {
				// NewManager's card read (0x10) gives the number and the YYMM expiry as hex of the
				// track's ASCII text.
				String date = new String(ByteUtils.getByteByNoSpli(mp.get("expiryDate").toString()));
				// With expiry "2705", the year field gets "27" and the month field "05". The
				// decoded date needs at least four characters.
				cardYear.setText(date.substring(0, 2));
				cardMonth.setText(date.substring(2, 4));

				cardCard.setText(new String(ByteUtils.getByteByNoSpli(mp.get("cardNumber").toString())));

				twoTrack = "" + mp.get("encTrack2");

				twoLen = "" + mp.get("track2Length");

				workKey = "" + mp.get("encWorkingKey");

				progressdialog.dismiss();
			} else {
				TabToast.makeText(getApplicationContext(), "刷卡错误!");
			}

		}

		/**
		 * Values become text through "" +, so a key missing from the map turns into "null" and
		 * counts as present; only an empty value fails. Checks run card number, then working key,
		 * then track, logging 1, 2 or 3 for the first failure. A null map fails.
		 */
		private boolean validate(Map mp) {
			boolean b = false;
			if (mp != null) {
				String cardNumber = "" + mp.get("cardNumber");
				String encWorkingKey = "" + mp.get("encWorkingKey");

				if (StringUtils.isEmpty(cardNumber)) {
					LogUtil.e(this.toString(), "1");
				} else if (StringUtils.isEmpty(encWorkingKey)) {
					LogUtil.e(this.toString(), "2");
				} else {
					String encTrack2 = "" + mp.get("encTrack2");
					if (StringUtils.isEmpty(encTrack2)) {
						LogUtil.e(this.toString(), "3");
					} else {
						b = true;
					}
				}
			}
			return b;
		}

		@Override
		public void beginCard() {
			LogUtil.e(this.toString(), "开始刷卡!!!!!");
			// Cancelling the dialog stops the reader, so a new swipe needs another tap on the card
			// field.
			progressdialog = ProgressDialog.show(OnlineSDActivity.this, "等待",
					"请刷卡.....");
			progressdialog.setCancelable(true);
			progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cardManager.stopCardReader();
				}
			});

		}

		@Override
		public void cardError(String message) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			// The error goes to the handler as a message with what 0, so only the toast runs
			// there. The reader is then restarted so the user can swipe again without tapping the
			// field.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			msg.setData(data);
			handler.sendMessage(msg);
			LogUtil.e(this.toString(), "错误??!! ??? " + message);
			cardManager.startCardReader();// 出错后重新启动刷卡
		}

		@Override
		public void cardErrorMessage(String message) {
			TabToast.makeText(getApplicationContext(), message);
		}

		@Override
		public void cardEnd() {

		}

		@Override
		public void sn(String sn) {

		}

	}

	@Override
	public void onClick(View v) {
		// With the reader disabled, tapping the card field does nothing here, and the number is
		// typed by hand.
		if (v.getId() == R.id.card_card) {// 刷卡
			if (needReadCarder) {
				cardManager.startCardReader();
			}
		}

		if (v.getId() == R.id.yz_btn) {// 验证
			LogUtil.e(this.toString(), "点击");
			// The config and a serial are fetched before any field is checked, so getLiushui_Add
			// runs even when validation then stops the submit.
			SignInfoEntity entity = ORMUtil.getConfig(this);
			String liushui = ORMUtil.getLiushui_Add(this);
			this.orderLiushui = liushui;
			LogUtil.e(this.toString(), "点击1");
			// Fields are checked in the order amount, name, ID number. The first empty one gets an
			// error and ends the click. Phone and card number are not checked.
			if (StringUtils.isEmpty(cardMoney.getText().toString())) {
				setError(cardMoney, "请输入消费金额");
				return;
			}
			LogUtil.e(this.toString(), "点击2");
			EditText name = (EditText) findViewById(R.id.card_name);
			EditText idcard = (EditText) findViewById(R.id.card_idcard);
			if (StringUtils.isEmpty(name.getText().toString())) {
				setError(name, "请检查输入姓名");
				return;
			}
			LogUtil.e(this.toString(), "点击3");
			if (StringUtils.isEmpty(idcard.getText().toString())) {
				setError(idcard, "请输入身份证号");
				return;
			}
			LogUtil.e(this.toString(), "点击4");
			progressdialog = ProgressDialog.show(this, "请等待...", "正在操作...");
			UpOrderTask task = new UpOrderTask(this, progressdialog);
			// Parameters go to the task by position: phone, amount, lordnum, serial, saruNum, card
			// number, name, ID number.
			task.execute(cardPhone.getText().toString(), cardMoney.getText()
					.toString(), entity.getLordnum(), liushui,
					entity.getSaruNum(), cardCard.getText().toString(),
					name.getText().toString(), idcard.getText()
							.toString());
		}

		if (v.getId() == R.id.shuaka_btn) {// 刷卡
		}
	}

	class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// For CARD_SUCCESS the Bundle must carry a String map under "cardInfo". Track, key,
			// length and expiry are taken only when expiryDate has exactly four characters. An
			// empty track toasts and returns before the key, the masked number and
			// super.dispatchMessage. maskedPAN fills the card field whenever it is present, even
			// when the date was rejected.
			if (msg.what == CARD_SUCCESS) {
				Map<String, String> mp = (HashMap<String, String>) msg.getData()
						.get("cardInfo");
				String date = mp.get("expiryDate");
				LogUtil.e(this.toString(), "expiryDate  " + date);
				if (date != null && date.length() == 4) {
					validate = date;
					twoTrack = mp.get("encTrack2");
					if (StringUtils.isEmpty(twoTrack)) {
						TabToast.makeText(getApplication(), "读取磁卡信息失败!请重新刷卡");
						return;
					}
					workKey = mp.get("encWorkingKey");
					cardYear.setText(date.substring(0, 2));
					cardMonth.setText(date.substring(2, 4));
					twoLen = mp.get("track2Length");
				}
				String cardNum = mp.get("maskedPAN");
				if (cardNum != null) {
					cardCard.setText(cardNum);
				}
			}
			super.dispatchMessage(msg);
		}

	}

}
