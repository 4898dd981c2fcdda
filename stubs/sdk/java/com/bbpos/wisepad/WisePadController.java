/*
 * Stand-in for the BBPOS WisePad SDK (Bluetooth card reader with PIN pad), which can't be had;
 * written from its callers, not vendor code. Pads in reach are the Bluetooth adapter's bonded
 * devices whose names start with one of the scanned names. The card comes from the card file
 * (see StubReader); the PIN is "typed" on the pad from that card: its PIN block (PinFactory's
 * rule) is encrypted under a fresh key given back as randomNumber; no PIN on file = the cardholder
 * cancels. For a chip card the pad takes the PIN during EMV and puts its block in tag 99 of
 * encBatchMessage, under the key given as encTrack2EqRandomNumber.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obmenex.task.wiseemvConsumer.PinFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import stubs.card.StubCard;

/**
 * Runs the WisePad pad's flow with no pad and no Bluetooth traffic. The card is read from the card
 * file through StubReader, and no one types a PIN: the PIN is taken from that card and encrypted
 * with PinFactory.pinEncrypt under a fresh key from key(). The EMV run is a fixed chain of posted
 * callbacks: startEmv asks for the terminal time, sendTerminalTime for the amount, setAmount
 * confirms it and hands the batch TLV to online processing, and sendFinalConfirmResult ends it.
 * The terminal time and the online result TLV are ignored. A card with no PIN on file ends as
 * CANCEL in setAmount or startPinEntry.
 */
public class WisePadController extends StubReader {

	private final WisePadControllerListener listener;
	private BluetoothDevice device;
	private boolean btv4;
	private Runnable scanEnd;
	private String emvData;

	public WisePadController(Context context, WisePadControllerListener listener) {
		super("FFFF5750000001");
		this.listener = listener;
	}

	public void scanBTv4(String[] deviceNames, int timeout) {
		scan(deviceNames, timeout, true);
	}

	public void scanBTv2(String[] deviceNames, int timeout) {
		scan(deviceNames, timeout, false);
	}

	private void scan(String[] names, int timeout, boolean v4) {
		List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
		// Nothing is discovered over the air: only devices already bonded with the adapter are
		// reported, all at once, and the scan then ends after timeout seconds.
		for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			for (String name : names) {
				if (d.getName() != null && d.getName().startsWith(name)) {
					found.add(d);
					break;
				}
			}
		}
		if (!found.isEmpty()) {
			handler.post(() -> {
				if (v4) {
					listener.onBTv4DeviceListRefresh(found);
				} else {
					listener.onBTv2DeviceListRefresh(found);
				}
			});
		}
		if (scanEnd != null) {
			handler.removeCallbacks(scanEnd);
		}
		scanEnd = () -> {
			scanEnd = null;
			if (v4) {
				listener.onBTv4ScanTimeout();
			} else {
				listener.onBTv2ScanTimeout();
			}
		};
		handler.postDelayed(scanEnd, timeout * 1000L);
	}

	public void stopScanBTv4() {
		if (scanEnd != null) {
			handler.removeCallbacks(scanEnd);
			scanEnd = null;
			handler.post(listener::onBTv4ScanStopped);
		}
	}

	public void stopScanBTv2() {
		if (scanEnd != null) {
			handler.removeCallbacks(scanEnd);
			scanEnd = null;
			handler.post(listener::onBTv2ScanStopped);
		}
	}

	public void connectBTv4(BluetoothDevice d) {
		// No Bluetooth link is opened; the device is only stored and onBTv4Connected is posted.
		handler.post(() -> {
			device = d;
			btv4 = true;
			listener.onBTv4Connected();
		});
	}

	public void startBTv2(BluetoothDevice d) {
		handler.post(() -> {
			device = d;
			btv4 = false;
			listener.onBTv2Connected(d);
		});
	}

	public void disconnectBTv4() {
		disconnect();
	}

	public void stopBTv2() {
		disconnect();
	}

	private void disconnect() {
		if (device != null) {
			stop();
			device = null;
			handler.post(btv4 ? listener::onBTv4Disconnected : listener::onBTv2Disconnected);
		}
	}

	public boolean isDevicePresent() {
		return device != null;
	}

	public void checkCard(Hashtable<String, Object> data) {
		if (busy) {
			post(() -> listener.onError(Error.DEVICE_BUSY));
			return;
		}
		CheckCardMode mode = (CheckCardMode) data.get("checkCardMode");
		post(() -> listener.onWaitingForCard(mode));
		check(data.get("checkCardTimeout"), () -> listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>()));
	}

	@Override
	protected void present(StubCard c) {
		if (c.isChip()) {
			listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
		} else {
			listener.onReturnCheckCardResult(c.track3.length() > 0 ? CheckCardResult.MCR : CheckCardResult.TRACK2_ONLY, swipeData(c));
		}
	}

	public void cancelCheckCard() {
		if (stop()) {
			post(() -> listener.onReturnCancelCheckCardResult(true));
		}
	}

	/** The cardholder types the PIN of the card swiped last. */
	public void startPinEntry(Hashtable<String, Object> data) {
		busy = true;
		post(() -> {
			busy = false;
			Hashtable<String, String> d = new Hashtable<String, String>();
			if (card.pin.length() == 0) {
				listener.onReturnPinEntryResult(PinEntryResult.CANCEL, d);
				return;
			}
			String key = key();
			d.put("epb", PinFactory.pinEncrypt(card.pan, card.pin, key));
			d.put("randomNumber", key);
			listener.onReturnPinEntryResult(PinEntryResult.ENTERED, d);
		});
	}

	public void startEmv(Hashtable<String, Object> data) {
		busy = true;
		post(listener::onRequestTerminalTime);
	}

	public void sendTerminalTime(String terminalTime) {
		post(listener::onRequestSetAmount);
	}

	/** The amount is shown on the pad and the cardholder confirms it, then types the PIN. */
	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
		if (!amount(amount, currencyCode)) {
			return false;
		}
		post(() -> {
			listener.onReturnAmountConfirmResult(true);
			if (card.pin.length() == 0) {
				busy = false;
				listener.onReturnTransactionResult(TransactionResult.CANCEL, new Hashtable<String, String>());
				return;
			}
			String key = key();
			emvData = emvData(PinFactory.pinEncrypt(card.pan, card.pin, key), key);
			listener.onRequestOnlineProcess(emvData);
		});
		return true;
	}

	public void sendOnlineProcessResult(String tlv) {
		post(listener::onRequestFinalConfirm);
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		post(() -> {
			busy = false;
			if (isConfirmed) {
				listener.onReturnBatchData(emvData);
			}
			listener.onReturnTransactionResult(isConfirmed ? TransactionResult.APPROVED : TransactionResult.CANCEL, new Hashtable<String, String>());
		});
	}

	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		NAMES.put("DF70", "maskedPAN");
		NAMES.put("DF71", "encTrack2Eq");
		NAMES.put("DF72", "encTrack2EqRandomNumber");
		NAMES.put("DF73", "batchKsn");
		NAMES.put("DF74", "encBatchMessage");
	}

	/** Top-level TLV (hex) to a table: named keys for the pad's own tags, else the tag; values hex (maskedPAN as text). */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		Hashtable<String, String> d = new Hashtable<String, String>();
		int i = 0;
		while (i + 4 <= tlv.length()) {
			int t = i;
			i += 2;
			if ((Integer.parseInt(tlv.substring(t, i), 16) & 0x1F) == 0x1F) {
				while ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x80) != 0) {
					i += 2;
				}
				i += 2;
			}
			String tag = tlv.substring(t, i).toUpperCase();
			int len = Integer.parseInt(tlv.substring(i, i + 2), 16);
			i += 2;
			if (len > 0x80) {
				int n = (len - 0x80) * 2;
				len = Integer.parseInt(tlv.substring(i, i + n), 16);
				i += n;
			}
			String value = tlv.substring(i, i + len * 2).toUpperCase();
			i += len * 2;
			if ("DF70".equals(tag)) {
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < value.length(); k += 2) {
					sb.append((char) Integer.parseInt(value.substring(k, k + 2), 16));
				}
				value = sb.toString();
			}
			d.put(NAMES.containsKey(tag) ? NAMES.get(tag) : tag, value);
		}
		return d;
	}

	public enum CheckCardMode { SWIPE_OR_INSERT }

	public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED }

	public enum EmvOption { START }

	public enum TransactionType { GOODS }

	public enum CurrencyCharacter { DOLLAR, YUAN }

	public enum PinEntryResult { ENTERED, BYPASS, CANCEL }

	public enum TransactionResult { APPROVED, CANCEL }

	public enum Error { DEVICE_BUSY }

	public enum BatteryStatus { }

	public enum DisplayText { }

	public enum PhoneEntryResult { }

	public enum PrinterResult { }

	public enum TerminalSettingStatus { }

	public enum StartEmvResult { }

	public interface WisePadControllerListener {
		void onAudioDeviceNotFound();
		void onBTv2Connected(BluetoothDevice device);
		void onBTv2Detected();
		void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);
		void onBTv2DeviceNotFound();
		void onBTv2Disconnected();
		void onBTv2ScanStopped();
		void onBTv2ScanTimeout();
		void onBTv4Connected();
		void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList);
		void onBTv4Disconnected();
		void onBTv4ScanStopped();
		void onBTv4ScanTimeout();
		void onBatteryLow(BatteryStatus batteryStatus);
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onError(Error error);
		void onPrinterOperationEnd();
		void onRequestAdviceProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestClearDisplay();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestFinalConfirm();
		@Deprecated
		void onRequestInsertCard();
		void onRequestOnlineProcess(String tlv);
		void onRequestPinEntry();
		void onRequestPrinterData(int index, boolean isReprint);
		void onRequestReferProcess(String referData);
		void onRequestSelectApplication(ArrayList<String> appList);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyID(String tlv);
		void onReturnAmount(Hashtable<String, String> data);
		@Deprecated
		void onReturnAmount(String amount, String cashbackAmount);
		void onReturnAmountConfirmResult(boolean isConfirmed);
		void onReturnBatchData(String tlv);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
		void onReturnDisableInputAmountResult(boolean isSuccess);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEnableInputAmountResult(boolean isSuccess);
		void onReturnEncryptDataResult(String encryptedData, String ksn);
		void onReturnInjectSessionKeyResult(boolean isSuccess);
		void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber);
		void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
		void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data);
		void onReturnPrinterResult(PrinterResult result);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String tlv);
		void onReturnReversalData(String tlv);
		void onReturnStartEmvResult(StartEmvResult result, String ksn);
		void onReturnTransactionLog(String tlv);
		@Deprecated
		void onReturnTransactionResult(TransactionResult result);
		void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
		void onWaitingForCard(CheckCardMode checkCardMode);
	}
}
