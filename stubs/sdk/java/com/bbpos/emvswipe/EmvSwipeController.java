/*
 * Stand-in for the BBPOS EMV Swipe SDK (audio-jack chip and stripe reader without PIN pad), which
 * can't be had; written from its callers, not vendor code. The reader is plugged in: startAudio
 * reports it. The card comes from the card file and the track data and EMV TLV are built as
 * described in com.bbpos.wisepad.StubReader (decoded with WisePadController.decodeTlv). The PIN is
 * asked of the app (onRequestPinEntry, answered by sendPinEntryResult) and not kept in the data.
 */
package com.bbpos.emvswipe;

import android.content.Context;

import com.bbpos.wisepad.StubReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import stubs.card.StubCard;

/**
 * Runs the EMV Swipe reader's flow with no reader or audio link. checkCard reads the card from the
 * card file through StubReader.check about a second later. The EMV steps are a fixed chain of
 * posted callbacks: startEmv asks for the amount, setAmount for the PIN, sendPinEntryResult for
 * online processing, sendOnlineProcessResult for final confirmation, and sendFinalConfirmResult
 * ends the transaction. The PIN given to sendPinEntryResult and the TLV given to
 * sendOnlineProcessResult are ignored, so no PIN block goes into the EMV data. startAudio opens no
 * audio and only posts onDevicePlugged when setDetectDeviceChange(true) was called.
 */
public class EmvSwipeController extends StubReader {

	private final EmvSwipeControllerListener listener;
	private boolean detectDeviceChange;
	private String emvData;

	private EmvSwipeController(EmvSwipeControllerListener listener) {
		super("FFFF4553000001");
		this.listener = listener;
	}

	public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
		return new EmvSwipeController(listener);
	}

	public void setDetectDeviceChange(boolean detectDeviceChange) {
		this.detectDeviceChange = detectDeviceChange;
	}

	public void startAudio() {
		if (detectDeviceChange) {
			handler.post(listener::onDevicePlugged);
		}
	}

	public void stopAudio() {
		stop();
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

	public void startEmv(Hashtable<String, Object> data) {
		busy = true;
		post(listener::onRequestSetAmount);
	}

	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
		if (!amount(amount, currencyCode)) {
			return false;
		}
		post(listener::onRequestPinEntry);
		return true;
	}

	public void sendPinEntryResult(String pin) {
		post(() -> {
			emvData = emvData(null, key());
			listener.onRequestOnlineProcess(emvData);
		});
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

	public enum CheckCardMode { SWIPE_OR_INSERT }

	public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED }

	public enum TransactionType { GOODS }

	public enum TransactionResult { APPROVED, CANCEL }

	public enum Error {
		CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
		INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED,
		FAIL_TO_START_AUDIO
	}

	public enum StartEmvResult { }

	public enum NfcDataExchangeStatus { }

	public enum TerminalSettingStatus { }

	public enum DisplayText { }

	public enum AutoConfigError { }

	public enum BatteryStatus { }

	public interface EmvSwipeControllerListener {
		void onWaitingForCard(CheckCardMode checkCardMode);
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnEncryptPinResult(Hashtable<String, String> data);
		void onReturnEncryptDataResult(String encryptedData, String ksn);
		void onReturnStartEmvResult(StartEmvResult startResult, String time);
		void onReturnDeviceInfo(Hashtable<String, String> info);
		void onReturnCAPKList(List<CAPK> list);
		void onReturnCAPKDetail(CAPK result);
		void onReturnCAPKLocation(String info);
		void onReturnUpdateCAPKResult(boolean isSuccess);
		void onReturnEmvReportList(Hashtable<String, String> documentList);
		void onReturnEmvReport(String emvReport);
		@Deprecated
		void onReturnTransactionResult(TransactionResult transactionResult);
		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
		void onReturnBatchData(String tlv);
		void onReturnTransactionLog(String tlv);
		void onReturnReversalData(String tlv);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnApduResult(boolean isSuccess, String apduResponse, int apduResponseLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResponseWithPkcs7Padding);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultTable);
		void onReturnViposExchangeApduResult(String tlv);
		void onReturnEmvCardBalance(boolean isSuccess, String tlv);
		void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEmvTransactionLog(String[] tlvArray);
		void onReturnEmvLoadLog(String[] tlvArray);
		void onReturnPowerOnNfcResult(boolean isSuccess, String nfcResponse, int responseLength);
		void onReturnPowerOffNfcResult(boolean isSuccess);
		void onReturnNfcDataResult(NfcDataExchangeStatus nfcDataExchangeStatus, String nfcData, int nfcDataLength);
		void onReturnKsn(Hashtable<String, String> tlv);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String terminalSetting);
		void onRequestSelectApplication(ArrayList<String> applicationList);
		void onRequestSetAmount();
		void onRequestPinEntry();
		void onRequestVerifyID(String info);
		void onRequestCheckServerConnectivity();
		void onRequestOnlineProcess(String tlv);
		void onRequestTerminalTime();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestClearDisplay();
		void onRequestReferProcess(String pan);
		void onRequestAdviceProcess(String tlv);
		void onRequestFinalConfirm();
		void onAutoConfigProgressUpdate(double percentage);
		void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
		void onAutoConfigError(AutoConfigError autoConfigError);
		void onBatteryLow(BatteryStatus batteryStatus);
		void onNoDeviceDetected();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onDeviceHere(boolean isHere);
		void onError(Error errorState);
		void onPowerDown();
	}
}
