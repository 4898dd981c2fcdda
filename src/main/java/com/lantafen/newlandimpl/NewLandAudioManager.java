/*
 * Runs card reads on a Newland ME11 audio-port reader through a DeviceController. initCardReader
 * only initialises the controller, while each startOnlineCardReader call connects on a worker
 * thread, asks for a swipe or a card, and fills consumerEntity from the magnetic tracks or, for an
 * IC card, from the EMV callbacks of SimpleTransferListener. Both paths then open BankPWActivity.
 * inputPassWord encrypts the PIN on another thread and posts message 99, whose handler case
 * attaches the PIN block and starts NewLanT1ICConsumerTask. consumerEntity, cardNum and money are
 * written on worker threads and read on the UI thread, so a second read started before the first
 * ends replaces them.
 */
package com.lantafen.newlandimpl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bbpos.emvswipe.EmvSwipeController;
import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.task.aichuangtask.NewLanT1ICConsumerTask;
import com.obmenex.utils.ByteUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * One shared reader on the audio port. free() clears the instance, so the next getInstance call
 * builds a new one.
 */
public class NewLandAudioManager extends AbstractCardReaderManager implements Serializable {

	private static NewLandAudioManager newLandAudioManager;
	private static final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";
	/**
	 * Taken once when the manager is built; init, connect, swipe, EMV, encryption and teardown all
	 * go through it.
	 */
	private DeviceController controller = DeviceControllerImpl
			.getInstance();

	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	private CardReaderListener cardReaderListener;
	private Activity activity;
	private ProgressDialog pd;
	private long mTime = 0;
	/**
	 * The number the PIN is encrypted with: the text before "=" on a swipe, or context.getCardNo()
	 * on an IC card.
	 */
	String cardNum;
	String cardPAN;
	private String money;
	private String pwd;
	private MyHandler handler = new MyHandler();
	public final int showMessage = 1;
	public final int showDialog = -1;
	public final int showError = -5;
	/**
	 * Tags handed to setExternalInfoPackage in onRequestOnline to build field 55. Editing this
	 * list changes the packed data sent with the transaction.
	 */
	private static List<Integer> L_55TAGS = new ArrayList();
	private EmvSwipeController.CheckCardResult currentCard;
	/**
	 * Replaced on every startOnlineCardReader; the swipe or EMV path fills it, and message 99
	 * completes it.
	 */
	private NewLanT1ICConsumerTask.T1CConsumerEntity consumerEntity;
	String track2Length;
	String track3Length;
	String encTrack2;
	String encTrack3;
	String ksn;
	String maskedPAN;
	String workKey;
	
	// 55域打包使用的tag
	static {
		L_55TAGS.add(40742);
		L_55TAGS.add(40743);
		L_55TAGS.add(40720);
		L_55TAGS.add(40759);
		L_55TAGS.add(40758);
		L_55TAGS.add(149);
		L_55TAGS.add(154);
		L_55TAGS.add(156);
		L_55TAGS.add(40706);
		L_55TAGS.add(24362);
		L_55TAGS.add(130);
		
		L_55TAGS.add(40730);
		L_55TAGS.add(40707);
		L_55TAGS.add(40755);
		L_55TAGS.add(40756);
		L_55TAGS.add(40757);
		
		L_55TAGS.add(40734);
		L_55TAGS.add(132);
		L_55TAGS.add(40713);
		L_55TAGS.add(40769);
		L_55TAGS.add(40803);
	}

	private NewLandAudioManager(Activity activity, CardReaderListener cardReaderListener) {
		this.activity = activity;
		this.cardReaderListener = cardReaderListener;
		LogUtil.e(this.toString(), activity.isFinishing() + "");
	}

	/**
	 * Only the first call's activity and listener are kept. Later calls return the same object
	 * until free() runs.
	 */
	public static NewLandAudioManager getInstance(Activity activity, CardReaderListener cardReaderListener) {
		if (newLandAudioManager == null) {
			newLandAudioManager = new NewLandAudioManager(activity, cardReaderListener);
		}
		return newLandAudioManager;
	}

	@Override
	public CardReaderManager initCardReader() {
		// Default audio-port parameters; nothing is set on them before init.
		AudioPortV100ConnParams connParams = new AudioPortV100ConnParams();
		initMe11DeviceController(connParams);
		return this;
	}

	/**
	 * 连接新大陆设备控制器
	 */
	private void initMe11DeviceController(AudioPortV100ConnParams connParams) {
		// MyHandler is bound to the looper of the thread that constructed this manager, so posts
		// from the worker threads below show there.
		handler.sendMessage(handler.obtainMessage(showDialog, "初始化设备"));
		// onEvent posts to the Handler it receives as a parameter, not to the field; getUIHandler
		// offers this manager's handler for that role.
		controller.init(activity, ME11_DRIVER_NAME, connParams,
				new DeviceEventListener<ConnectionCloseEvent>() {

					@Override
					public void onEvent(ConnectionCloseEvent event, Handler handler) {
						if (event.isSuccess()) {
							handler.sendMessage(handler.obtainMessage(showError, "设备被客户主动断开！"));
						}
						if (event.isFailed()) {
							handler.sendMessage(handler.obtainMessage(showError,
									"设备链接异常断开！" + event.getException().getMessage()));
						}
					}

					@Override
					public Handler getUIHandler() {
						return handler;
					}
				});
		// Sent as showError, so it also dismisses the "初始化设备" dialog shown above.
		handler.sendMessage(handler.obtainMessage(showError, "初始化完毕"));
		// This only runs init. The device is actually connected later, in connectDevice, on every
		// read.
		initSuccess();
	}

	@Override
	public void free() {
		// The instance is cleared first, so getInstance builds a fresh manager even if disConnect
		// or destroy throws.
		newLandAudioManager = null;
		controller.disConnect();
		controller.destroy();
		super.free();
	}

	@Override
	public void startCardReader() {

	}

	@Override
	public void stopCardReader() {
	}

	@Override
	public void setWorkKey(String str) {
	}

	@Override
	public void getSn() {
	}

	@Override
	public void inputPassWord(String pass, String money) {
		// An empty PIN skips encryption and posts 99 with null, so the consumer task runs with
		// passinfo null.
		if (StringUtils.isEmpty(pass)) {
			handler.sendMessage(handler.obtainMessage(99, null));
		} else {
			// Encryption runs on its own thread; the result comes back as message 99 or as an
			// error toast.
			doPinInputShower(cardNum, pass);
		}
	}

	@Override
	public void startOnlineCardReader(String money) {
		// Kept so that the swipe path and the EMV path copy the same amount into consumerEntity.
		this.money = money;
		// 加工消费bean
		consumerEntity = new NewLanT1ICConsumerTask.T1CConsumerEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice();
					LogUtil.e(this.toString(), "开始刷卡!!!!");
					handler.sendMessage(handler.obtainMessage(showDialog, "请刷卡或插卡..."));
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String strDate = formatter.format(curDate);
					// The date is cut to yyMMddHHmmss, 12 digits, and read as hex into 6 bytes,
					// one per digit pair. The timeout is 30000 ms, which is 30 s.
					ME11SwipResult swipRslt = controller.swipCardForPlain_me11(
							ByteUtils.hexString2ByteArray(strDate.substring(2)), 30000, TimeUnit.MILLISECONDS);
					// A null result is treated as a cancelled read.
					if (swipRslt == null) {
						handler.sendMessage(handler.obtainMessage(showError, "刷卡撤销"));
					} else {
						// An empty array throws at moduleType[0], and the outer catch shows it as
						// 刷卡失败.
						ModuleType[] moduleType = swipRslt.getReadModels();
						DeviceInfo dive = controller.getDeviceInfo_me11();
						// The CSN from the reader's info is stored both on the manager and on the
						// entity as ksn.
						ksn = dive.getCSN();
						consumerEntity.ksn = dive.getCSN();
						LogUtil.e(this.toString(), "ksn :" + ksn);

						// Only the first read model picks the magnetic or IC path. Any other type
						// does nothing more.
						if (moduleType[0] == ModuleType.COMMON_SWIPER) {
							byte[] firstTrack = swipRslt.getFirstTrackData();
							byte[] secondTrack = swipRslt.getSecondTrackData();
							byte[] thirdTrack = swipRslt.getThirdTrackData();

							// showError is used here to dismiss the swipe dialog and show the
							// success toast.
							handler.sendMessage(handler.obtainMessage(showError, ("刷卡成功!")));
							// The length is fixed at "32" whatever the track's real length.
							consumerEntity.twoLen = "32";
							// A missing second track becomes the text "null", which the split
							// below then returns whole.
							consumerEntity.twoTrack = (secondTrack == null ? "null"
									: (new String(secondTrack, "UTF-8")));
							try {
								// If there is no "=", split returns the whole track.
								cardNum = (consumerEntity.twoTrack).split("=")[0];

								String temp = consumerEntity.twoTrack;
								// 取"="前除校验位外的12位卡号
								cardPAN = "0000" + temp.substring(temp.indexOf("=") - 13, temp.indexOf("=") - 1);
								LogUtil.e(this.toString(), "bank" + temp.length());

							} catch (Exception e) {
								e.printStackTrace();
							}

							LogUtil.e(this.toString(),
									(thirdTrack == null ? "null" : String.valueOf(thirdTrack.length)));
							// A missing third track becomes the text "null". Every "=" becomes
							// "D".
							consumerEntity.threeTrack = (thirdTrack == null ? "null"
									: (new String(thirdTrack, "UTF-8"))).replace("=", "D");
							LogUtil.e(this.toString(), String.valueOf(consumerEntity.threeTrack.length()));
							consumerEntity.money = NewLandAudioManager.this.money;
							consumerEntity.c47 = getBissType();

							Intent intent = new Intent(activity, BankPWActivity.class);
							activity.startActivityForResult(intent, 1);
						} else if (moduleType[0] == ModuleType.COMMON_ICCARD) {
							// Start time of the EMV flow. onEmvFinished turns it into elapsed
							// milliseconds.
							mTime = System.currentTimeMillis();
							LogUtil.e(this.toString(), "检测到刷卡金额:" + NewLandAudioManager.this.money);
							// money must parse as a BigDecimal. Null or non-numeric text throws
							// and is shown as a read failure below.
							controller.startEmv(new BigDecimal(NewLandAudioManager.this.money), new SimpleTransferListener());
						}
					}
				} catch (Exception e) {
					// This also catches the RuntimeException from connectDevice.
					handler.sendMessage(handler.obtainMessage(showError, ("刷卡失败！" + e.getMessage())));
				}
			}
		}).start();
		// Logged at once, while the read thread is still running.
		LogUtil.e(this.toString(), "刷卡总金额:" + money);
	}

	/**
	 * Only the online path is handled. Requests for PIN, application selection or confirmation
	 * cancel the EMV flow.
	 */
	private class SimpleTransferListener implements TransferListener {

		@Override
		public void onEmvFinished(boolean arg0, EmvTransInfo context) throws Exception {
			handler.sendMessage(handler.obtainMessage(showError, ("刷卡成功!")));
			LogUtil.e(this.toString(), "emv交易结束");
			Intent intent = new Intent(activity, BankPWActivity.class);
			activity.startActivityForResult(intent, 1);
			mTime = System.currentTimeMillis() - mTime;
		}

		/**
		 * Only a toast follows; consumerEntity stays partly filled, and no task starts.
		 */
		@Override
		public void onError(EmvTransController arg0, Exception arg1) {
			LogUtil.e(this.toString(), "emv交易失败");
			handler.sendMessage(handler.obtainMessage(showError, ("emv交易失败")));
		}

		@Override
		public void onFallback(EmvTransInfo arg0) throws Exception {
			LogUtil.e(this.toString(), "交易降级");
			handler.sendMessage(handler.obtainMessage(showError, ("交易降级")));
		}

		/**
		 * 联机交易
		 * 
		 * @param controller
		 * @param context
		 * @throws Exception
		 */
		@Override
		public void onRequestOnline(EmvTransController controller, EmvTransInfo context) throws Exception {
			long l = System.currentTimeMillis() - mTime;
			LogUtil.e(this.toString(), "开启联机交易");

			// Expiry and sequence number come from the card's EMV data here, not from a track.
			consumerEntity.expiryDate = context.getCardExpirationDate();
			consumerEntity.cardSeriNo = context.getCardSequenceNumber();

			consumerEntity.twoLen = "32";
			// The track 2 equivalent is sent as hex with the spaces removed, or as a placeholder
			// when absent.
			consumerEntity.twoTrack = context.getTrack_2_eqv_data() == null ? "无返回"
					: Dump.getHexDump(context.getTrack_2_eqv_data()).replace(" ", "");
			consumerEntity.money = money;
			consumerEntity.c47 = getBissType();
			// Builds a TLV package from the tags listed in L_55TAGS; its packed bytes become the
			// hex text below.
			TLVPackage tlvPackage = context.setExternalInfoPackage(L_55TAGS);
			byte[] bPack = tlvPackage.pack();
			// 得到转换后的55域
			consumerEntity.encOnlineMessage = ISOUtils.hexString(bPack);
			LogUtil.e(this.toString(), "结束");
			// On the IC path cardNum is set only here, and doPinInputShower later encrypts the PIN
			// with it.
			cardNum = context.getCardNo();
			SecondIssuanceRequest request = new SecondIssuanceRequest();
			// The response code is set to "00" here without waiting for any host reply.
			request.setAuthorisationResponseCode("00");
			controller.secondIssuance(request);
		}

		/**
		 * pinpad输入密码
		 * 
		 * @param arg0
		 * @param arg1
		 * @throws Exception
		 */
		@Override
		public void onRequestPinEntry(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
			LogUtil.e(this.toString(), "错误的事件返回，不可能要求密码输入");
			handler.sendMessage(handler.obtainMessage(showError, ("错误的事件返回，不可能要求密码输入！")));
			arg0.cancelEmv();
		}

		/**
		 * 选择应用
		 */
		@Override
		public void onRequestSelectApplication(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
			LogUtil.e(this.toString(), "错误的事件返回，不可能要求应用选择！");
			handler.sendMessage(handler.obtainMessage(showError, ("错误的事件返回，不可能要求应用选择！")));
			arg0.cancelEmv();
		}

		/**
		 * 消费金额确认
		 */
		@Override
		public void onRequestTransferConfirm(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
			handler.sendMessage(handler.obtainMessage(showError, ("错误的事件返回，不可能要求交易确认！")));
			arg0.cancelEmv();
		}

		@Override
		public void onSwipMagneticCard(SwipResult swipRslt) {
		}

		@Override
		public void onOpenCardreaderCanceled() {
			handler.sendMessage(handler.obtainMessage(showError, ("用户撤销刷卡操作！")));
		}

	}

	/**
	 * 用pin工作密钥加密密码
	 *
	 * @param strCardNo
	 * @param pass
	 */
	private void doPinInputShower(String strCardNo, String pass) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 指定一个对称密钥系统的密码算法键的规格。
					WorkingKey wk = new WorkingKey(Const.PinWKIndexConst.DEFAULT_PIN_WK_INDEX);
					// The PIN is encrypted under working key slot 2 together with the card number.
					// For a swipe, that number is the text before "=".
					byte[] bKey = controller.encrypt(wk, pass, strCardNo);
					String strKey = "";
					// Each byte becomes two uppercase hex digits, so 0x0A, 0xFF gives "0AFF".
					for (int i = 0; i < bKey.length; i++) {
						// x;十六进制的输出；02；宽度2，表示输出2位，当本身小于2位时，前面补0；大于2位时本身输出
						strKey = strKey + String.format("%02X", bKey[i]);
					}
					// 密文发送到网络
					handler.sendMessage(handler.obtainMessage(99, strKey));
				} catch (Exception e) {
					// A failed encryption only shows an error, and the consumer task does not
					// start.
					handler.sendMessage(handler.obtainMessage(showError, "pin加密失败！" + e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Message codes: 1 shows a toast. -1 replaces the progress dialog. -5 dismisses it and shows a
	 * toast. 99 starts the consumer task with the PIN block.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(this.toString(), "发送信息" + msg.what);
			switch (msg.what) {
			case showMessage:
				TabToast.makeText(activity, (String) msg.obj);
				break;
			case showDialog:
				if (pd != null) {
					pd.dismiss();
				}
				LogUtil.e(this.toString(), "activity:" + activity);
				// Cancelable, but no cancel listener is set, so closing the dialog does not stop
				// the reader.
				pd = ProgressDialog.show(activity, "等待", (String) msg.obj, true, true);
				break;
			case showError:
				if (pd != null) {
					pd.dismiss();
				}
				TabToast.makeText(activity, (String) msg.obj);
				break;
			case 99:
				if (pd != null) {
					pd.dismiss();
				}
				// This dialog cannot be cancelled while the consumer task runs.
				pd = ProgressDialog.show(activity, "等待", "正在消费,请稍后...", true, false);
				// A null obj (empty PIN) stays null instead of becoming the text "null".
				consumerEntity.passinfo = msg.obj == null ? null : msg.obj.toString();
				NewLanT1ICConsumerTask task = new NewLanT1ICConsumerTask(activity, pd, consumerEntity);
				task.execute();
				break;
			}
		}
	}

	/**
	 * 连接设备
	 */
	public void connectDevice() {
		// On failure this rethrows as a RuntimeException, so the read thread stops before swiping.
		handler.sendMessage(handler.obtainMessage(showDialog, "设备连接中..."));
		try {
			controller.connect();
			// The same text is posted again after connecting, so a dialog stays up until the swipe
			// prompt replaces it.
			handler.sendMessage(handler.obtainMessage(showDialog, "设备连接中..."));
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(showError, "设备链接异常断开..."));
			throw new RuntimeException(e1.getMessage(), e1);
		}
	}
}
