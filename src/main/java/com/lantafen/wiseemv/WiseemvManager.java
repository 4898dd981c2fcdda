/*
 * Runs a card payment on a reader reached through EmvSwipeController, from card detection to
 * handing card data to a consumer task. startOnlineCardReader stores the amount and starts a
 * swipe-or-insert check, and the inner listener then reacts to each controller callback. For a
 * swiped card, the track data is kept in fields and BankPWActivity is opened; inputPassWord later
 * encrypts the PIN and runs WiseemvT1ConsumerTask. For an inserted chip card, EMV is started, the
 * amount is set and the PIN is forwarded to the controller; the batch data that comes back then
 * feeds WiseemvT1ICConsumerTask. A single ProgressDialog field holds the current wait message
 * across all of these steps.
 */
package com.lantafen.wiseemv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;
import com.bbpos.emvswipe.EmvSwipeController.TransactionType;
import com.bbpos.wisepad.WisePadController;
import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.wiseemvConsumer.PinFactory;
import com.obmenex.task.wiseemvConsumer.WiseemvT1ConsumerTask;
import com.obmenex.task.wiseemvConsumer.WiseemvT1ICConsumerTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

public class WiseemvManager extends AbstractCardReaderManager implements
		Serializable {
	/**
	 * Single shared instance; free() clears it so that the next getInstance builds a fresh
	 * manager.
	 */
	private static WiseemvManager instance;
	/**
	 * Swipe data from the last MCR or TRACK2_ONLY check result. inputPassWord reads these fields
	 * later, so they must be filled before it is called for a swiped card.
	 */
	String cardNum;
	String ksn;
	String track2Length;
	String encTrack2;
	String track3Length;
	String encTrack3;
	/**
	 * Holds the reader's randomNumber value, which is passed as the key input to
	 * PinFactory.pinEncrypt for swiped cards.
	 */
	String workKey;
	String maskedPAN;
	/**
	 * Set only by startOnlineCardReader and read by onRequestSetAmount and both consumer tasks;
	 * startCardReader leaves it unchanged.
	 */
	private String money;
	/**
	 * PIN kept for chip cards only, so that onReturnBatchData can encrypt it once the card number
	 * arrives.
	 */
	private String pwd;
	/**
	 * Last check-card result, which decides the branch inputPassWord takes; a null or other value
	 * makes inputPassWord do nothing.
	 */
	private CheckCardResult currentCard;
	private Activity activity;
	private CardReaderListener cardReaderListener;
	/**
	 * Once an instance exists, later calls return it and ignore their activity and listener, so a
	 * caller keeps the first ones until free() runs.
	 */
	public static WiseemvManager getInstance(Activity _activity,
			CardReaderListener _cardReaderListener) {
		if (instance == null) {
			instance = new WiseemvManager(_activity, _cardReaderListener);
		}

		return instance;
	}
	/**
	 * Created in initCardReader and used by every other method, so initCardReader must run first.
	 */
	private EmvSwipeController emvSwipeController;
	private WiseemvManager(Activity _activity,
			CardReaderListener _cardReaderListener) {
		activity = _activity;
		cardReaderListener = _cardReaderListener;
		LogUtil.i(this.toString(), _activity.isFinishing() + "");
	}

	@Override
	public CardReaderManager initCardReader() {
		emvSwipeController = EmvSwipeController.getInstance(activity,
				new EmvSwipeListener());
		// Turns on device plug detection and starts audio; free() is the matching call that stops
		// audio.
		emvSwipeController.setDetectDeviceChange(true);
		emvSwipeController.startAudio();

		return this;
	}

	@Override
	public void free() {
		// Audio is stopped before the singleton is cleared, so a later getInstance plus
		// initCardReader starts from a new manager.
		emvSwipeController.stopAudio();
		instance = null;
		super.free();
	}

	@Override
	public void startCardReader() {
		// Starts a swipe-or-insert card check without touching money, so a later chip flow uses
		// whatever amount was stored before.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("checkCardTimeout", "120");
		data.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);
		 emvSwipeController.checkCard(data);
	}

	@Override
	public void stopCardReader() {
		emvSwipeController.cancelCheckCard();
	}

	@Override
	public void setWorkKey(String _workKey) {

	}

	@Override
	public void getSn() {

	}
	/**
	 * Shared wait dialog. Most steps dismiss the old one before showing a new one, and it is never
	 * reset to null, so a non-null value only means a dialog was shown at some point.
	 */
	private ProgressDialog pd;

	@Override
	public void inputPassWord(String psw, String tradeMoney) {
		// Chip branch: the PIN is sent to the controller as entered and also kept in pwd for
		// encryption in onReturnBatchData.
		if (currentCard==CheckCardResult.ICC) {
			pwd = psw;
			emvSwipeController.sendPinEntryResult(psw);
			LogUtil.i(this.toString(), "插卡输入密码1");
		}else if (currentCard==CheckCardResult.MCR || currentCard==CheckCardResult.TRACK2_ONLY) {
			String passinfo = null;
			// An empty or null psw leaves passinfo null, and the task then receives null in the
			// PIN slot.
			if (StringUtils.isNotEmpty(psw)) {
				passinfo = PinFactory.pinEncrypt(cardNum, psw, workKey);
			}
			LogUtil.i(this.toString(), "刷卡输入密码");
			if (pd != null) {
				pd.dismiss();
			}
			pd = ProgressDialog.show(activity, "等待", "刷卡成功.正在消费.....");
			// When passinfo is null, the concatenation writes the text null in place of the masked
			// marker.
			LogUtil.i(this.toString(),  
							money
									+ "**"
									+ track2Length
									+ "*"
									+ track3Length
									+ "*"// 磁道长度, 不记磁道信息和密码工作密钥
									+ (passinfo != null ? "******" : null)
									+ "*"
									+ ksn.substring(0, 16));
			// Argument order matters to the task: amount, track 2 and its length, track 3 and its
			// length, key, PIN block, the first 16 characters of ksn, key again, then business
			// type. The substring throws if ksn is null or shorter than 16 characters.
			WiseemvT1ConsumerTask consumer = new WiseemvT1ConsumerTask(activity,pd);
			consumer.execute(money, encTrack2, track2Length, encTrack3, track3Length,
					workKey, passinfo, ksn.substring(0, 16), workKey,getBissType());// getBissType()是业务类型
		}
	}

	@Override
	public void startOnlineCardReader(String money) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("checkCardTimeout", "120");
		data.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);
		emvSwipeController.checkCard(data);
		LogUtil.i(this.toString(), "刷卡总金额:"+money);
		this.money = money;
	}
	
	/**
	 * Receives controller callbacks; each override does its own work and then calls super, so the
	 * default handling still runs.
	 */
	class EmvSwipeListener extends DefaultEmvSwipeControllerListener {

		@Override
		public void onRequestOnlineProcess(String tlv) {
			// Answers the online request at once with a fixed string, so no host reply is awaited
			// at this stage.
			emvSwipeController.sendOnlineProcessResult("8A023030");
			super.onRequestOnlineProcess(tlv);
		}

		@Override
		public void onRequestFinalConfirm() {
			LogUtil.i(this.toString(), "FinalConfirm");
			// Always confirms, so the chip flow never stops at the final confirmation step.
			emvSwipeController.sendFinalConfirmResult(true);

			super.onRequestFinalConfirm();
		}

		@Override
		public void onReturnBatchData(String tlv) {
			// Throws if tlv is null, before any decoding happens.
			LogUtil.i(this.toString(), "数据长度"+tlv.length());
			Hashtable<String, String> decodeData = WisePadController
					.decodeTlv(tlv);
			LogUtil.i(this.toString(), "结果:" + decodeData.keySet());
			// Card number from tag 5A with trailing F padding removed; for example
			// "1234567890123F" becomes "1234567890123", and that value goes to pinEncrypt.
			String card = StringUtils.stripEnd(decodeData.get("5A"), "F");
			String randomNum = decodeData.get("encTrack2EqRandomNumber");
			String passinfo = null;
			// pwd comes from the chip branch of inputPassWord; if no PIN was entered, passinfo
			// stays null and the task gets null.
			if (pwd != null && !"".equals(pwd)) {
				passinfo = PinFactory.pinEncrypt(card, pwd, randomNum);
			}
			if (pd != null) {
				pd.dismiss();
			}
			pd = ProgressDialog
					.show(activity, "等待..", "正在消费.请稍等....");
			WiseemvT1ICConsumerTask  consumer = new WiseemvT1ICConsumerTask(activity,
					pd);
			// Tags 5F24 and 5F34 are passed through as decoded. The batchKsn substring throws if
			// that entry is missing or shorter than 16 characters.
			consumer.execute(money, 
					decodeData.get("encTrack2Eq"),// 磁道信息
					decodeData.get("encTrack2EqRandomNumber"), decodeData
							.get("batchKsn").substring(0, 16),
					decodeData.get("encBatchMessage"), decodeData.get("5F24"),
					decodeData.get("5F34"),
					passinfo,
					getBissType());

			super.onReturnBatchData(tlv);
		}

		@Override
		public void onReturnTransactionResult(TransactionResult transResult,
				Hashtable<String, String> data) {
			LogUtil.i(this.toString(), "data:" + data.keySet());
			// 事务返回
			super.onReturnTransactionResult(transResult, data);
		}

		@Override
		// 刷卡返回
		public void onReturnCheckCardResult(CheckCardResult checkCardResult,
				Hashtable<String, String> decodeData) {
			// Stored before any branching, so inputPassWord later follows the card type of this
			// result.
			currentCard=checkCardResult;
			if (pd != null) {
				pd.dismiss();
			}
			LogUtil.i(this.toString(), "waht:" + checkCardResult);
			// 刷卡超时
			if (checkCardResult == CheckCardResult.NONE) {
				// The timeout toast sits inside the pd check, so it appears only if a dialog was
				// ever created.
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡超时");
				}
			} else if (checkCardResult == CheckCardResult.ICC) {// IC卡返回
				// Terminal time as twelve digits, two each for year, month, day, hour, minute and
				// second.
				String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
						.format(Calendar.getInstance().getTime());
				Hashtable<String, Object> data = new Hashtable<String, Object>();
				// set terminal time
				data.put("terminalTime", terminalTime);
				// set timeout value during checkCard
				data.put("checkCardTimeout", "120");
				// set timeout value during setAmount
				data.put("setAmountTimeout", "120");
				// set timeout value during applicationSelection
				data.put("selectApplicationTimeout", "120");
				// set timeout value during finalConfirm
				data.put("finalConfirmTimeout", "120");
				// set timeout value during requestOnlineProcess
				data.put("onlineProcessTimeout", "120");
				// set timeout value during pinEntry
				data.put("pinEntryTimeout", "120");
				data.put("emvOption", "START");
				data.put("checkCardMode",
						EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);

				// Starts the chip transaction with these timeouts; the amount and PIN are supplied
				// later through onRequestSetAmount and inputPassWord.
				emvSwipeController.startEmv(data);
			} else if (checkCardResult == CheckCardResult.NOT_ICC) {
				LogUtil.i(this.toString(), "CheckCardResult.NOT_ICC");
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡失败,请重试");
				}
			} else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡失败,请重试");
				}
				LogUtil.i(this.toString(), " CheckCardResult.BAD_SWIPE");
			}  else if (checkCardResult == CheckCardResult.MCR) {// 磁条卡返回
			    // These are the fields inputPassWord reads for a swiped card. workKey takes
			    // randomNumber and cardNum takes the full PAN, while only the masked PAN is copied
			    // to RFBApplication.cardNum.
			    ksn = decodeData.get("ksn");
				String serviceCode = decodeData.get("serviceCode");
				track2Length = decodeData.get("track2Length");
				track3Length = decodeData.get("track3Length");
				encTrack2 = decodeData.get("encTrack2");
				encTrack3 = decodeData.get("encTrack3");
				 workKey = decodeData.get("randomNumber");
				 cardNum = decodeData.get("PAN");
				RFBApplication.cardNum = decodeData.get("maskedPAN");
			
				if (serviceCode != null && (serviceCode.endsWith("0") || serviceCode.endsWith("6"))) {
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					// set the wait timeout for pin entry
					data.put("pinEntryTimeout", 120);
				}
				if (pd != null) {
					pd.dismiss();
				}
				// Opens the PIN screen with request code 1; the swipe payment task starts only
				// when inputPassWord is later called.
				Intent intent = new Intent(activity, BankPWActivity.class);
				activity.startActivityForResult(intent, 1);
				
				LogUtil.i(this.toString(), "刷卡返回" + decodeData.keySet());
				
			} else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
				LogUtil.i(this.toString(), "CheckCardResult.NO_RESPONSE");

			} else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
				LogUtil.i(this.toString(), "CheckCardResult.TRACK2_ONLY");
				// Many values here stay in locals. Only the same fields as in the MCR branch carry
				// over to inputPassWord.
				String formatId = decodeData.get("formatID");
				RFBApplication.cardNum = decodeData.get("maskedPAN");
				cardNum = decodeData.get("PAN");
				String expiryDate = decodeData.get("expiryDate");
				String cardholderName = decodeData.get("cardholderName");
				ksn = decodeData.get("ksn");
				String serviceCode = decodeData.get("serviceCode");
				String track1Length = decodeData.get("track1Length");
				track2Length = decodeData.get("track2Length");
				track3Length = decodeData.get("track3Length");
				String encTracks = decodeData.get("encTracks");
				String encTrack1 = decodeData.get("encTrack1");
				encTrack2 = decodeData.get("encTrack2");
				encTrack3 = decodeData.get("encTrack3");
				String track1Status = decodeData.get("track1Status");
				String track2Status = decodeData.get("track2Status");
				String track3Status = decodeData.get("track3Status");
				String partialTrack = decodeData.get("partialTrack");
				String productType = decodeData.get("productType");
				String finalMessage = decodeData.get("finalMessage");
				workKey = decodeData.get("randomNumber");
				String encWorkingKey = decodeData.get("encWorkingKey");

				if (serviceCode != null && (serviceCode.endsWith("0") || serviceCode.endsWith("6"))) {
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					// set the wait timeout for pin entry
					data.put("pinEntryTimeout", 120);
				}
				if (pd != null) {
					pd.dismiss();
				}
				activity.startActivityForResult(new Intent(activity, BankPWActivity.class), 1);

			} else if (checkCardResult == CheckCardResult.USE_ICC_CARD) {
				LogUtil.i(this.toString(), "CheckCardResult.USE_ICC_CARD");

			} else if (checkCardResult == CheckCardResult.TAP_CARD_DETECTED) {
				LogUtil.i(this.toString(), "CheckCardResult.TAP_CARD_DETECTED");
			}
			super.onReturnCheckCardResult(checkCardResult, decodeData);
		}

		@Override
		public void onRequestSetAmount() {
			 LogUtil.i(this.toString(), "CheckCardResult.ICC");
			        // Uses the stored money with an empty cashback; if startOnlineCardReader never
			        // ran, money is null and null is passed.
			        String amount = money;
			        String cashbackAmount = "";
			        TransactionType transactionType = TransactionType.GOODS;
			        boolean isSetAmountSuccess = emvSwipeController.setAmount(amount, cashbackAmount, "156", transactionType);
			        // On success the wait dialog closes and the PIN screen opens; on failure only
			        // a toast is shown.
			        if (isSetAmountSuccess) {
			        	LogUtil.i(this.toString(), "设置金额成功");
			        	if (pd != null) {
							pd.dismiss();
						}
			        	Intent intent = new Intent(activity, BankPWActivity.class);
						activity.startActivityForResult(intent, 1);
						
			        } else {
				         TabToast.makeText(activity, "失败,请重试");
			        }
			 
			super.onRequestSetAmount();
		}

		@Override
		public void onDevicePlugged() {
			// bOpenDevice and initWorkKey are set together on plug and cleared together on unplug,
			// so both follow whether a reader is attached.
			bOpenDevice = true;
			initWorkKey = true;
			TabToast.makeText(activity, "设备初始化完毕");
			super.onDevicePlugged();
		}

		@Override
		public void onDeviceUnplugged() {
			bOpenDevice = false;
			initWorkKey = false;
			TabToast.makeText(activity, "设备拔出");
			super.onDeviceUnplugged();
		}

		@Override
		public void onError(Error errorState) {
			// Any error closes the wait dialog first; error values not listed below get no toast.
			if (pd != null) {
				pd.dismiss();
			}
			if (errorState == Error.CMD_NOT_AVAILABLE) {
				TabToast.makeText(activity,
						activity.getString(R.string.command_not_available));
			} else if (errorState == Error.TIMEOUT) {
				TabToast.makeText(activity,
						activity.getString(R.string.device_no_response));
			} else if (errorState == Error.DEVICE_RESET) {
				TabToast.makeText(activity,
						activity.getString(R.string.device_reset));
			} else if (errorState == Error.UNKNOWN) {
				TabToast.makeText(activity,
						activity.getString(R.string.unknown_error));
			} else if (errorState == Error.DEVICE_BUSY) {
				TabToast.makeText(activity,
						activity.getString(R.string.device_busy));
			} else if (errorState == Error.INPUT_OUT_OF_RANGE) {
				TabToast.makeText(activity,
						activity.getString(R.string.out_of_range));
			} else if (errorState == Error.INPUT_INVALID_FORMAT) {
				TabToast.makeText(activity,
						activity.getString(R.string.invalid_format));
			} else if (errorState == Error.INPUT_ZERO_VALUES) {
				TabToast.makeText(activity,
						activity.getString(R.string.zero_values));
			} else if (errorState == Error.INPUT_INVALID) {
				TabToast.makeText(activity,
						activity.getString(R.string.input_invalid));
			} else if (errorState == Error.CASHBACK_NOT_SUPPORTED) {
				TabToast.makeText(activity,
						activity.getString(R.string.cashback_not_supported));
			} else if (errorState == Error.CRC_ERROR) {
				TabToast.makeText(activity,
						activity.getString(R.string.crc_error));
			} else if (errorState == Error.COMM_ERROR) {
				TabToast.makeText(activity,
						activity.getString(R.string.comm_error));
			} else if (errorState == Error.VOLUME_WARNING_NOT_ACCEPTED) {
				TabToast.makeText(
						activity,
						activity.getString(R.string.volume_warning_not_accepted));
			} else if (errorState == Error.FAIL_TO_START_AUDIO) {
				TabToast.makeText(activity,
						activity.getString(R.string.fail_to_start_audio));
			}

			super.onError(errorState);
		}

		@Override
		public void onWaitingForCard(CheckCardMode checkCardMode) {
			 pd = ProgressDialog.show(activity, "等待..", "请刷卡.....");
			 pd.setCancelable(true);
			 // Cancelling this dialog with back calls stopCardReader, which cancels the pending
			 // card check.
			 pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stopCardReader();
				}
			});
			super.onWaitingForCard(checkCardMode);
		}
	}

}
