/*
 * Implements the EmvSwipeController listener callbacks by writing only each callback's name to
 * LogUtil under one fixed tag, discarding every argument. It holds no state besides that tag and
 * calls nothing back on the controller. As a public non-final class, it can be passed where no
 * reaction is needed, or extended by a subclass that overrides just the callbacks it handles.
 */
package com.lantafen.wiseemv;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.obmenex.utils.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DefaultEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener{
	/**
	 * Every log line from this class uses this tag, so entries differ only by callback name.
	 */
	private String logkey = "com.lantafen.wiseemv,DefaultEmvSwipeControllerListener";
	
	@Override
	public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
		// The check-card mode is not logged, so the log shows that waiting began but not in which
		// mode.
		LogUtil.e(logkey,"onWaitingForCard");
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		// Neither the result nor decodeData is kept or logged; acting on the card check needs an
		// override.
		LogUtil.e(logkey,"onReturnCheckCardResult");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		LogUtil.e(logkey,"onReturnCancelCheckCardResult");
	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> data) {
		LogUtil.e(logkey,"onReturnEncryptPinResult");
	}

	@Override
	public void onReturnEncryptDataResult(String encryptedData, String ksn) {
		LogUtil.e(logkey,"onReturnEncryptDataResult");
	}

	@Override
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startResult, String time) {
		// The start result and the time string are both discarded; only the name is written.
		LogUtil.e(logkey,"onReturnStartEmvResult");
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> info) {
		LogUtil.e(logkey,"onReturnDeviceInfo");
	}

	@Override
	public void onReturnCAPKList(List<CAPK> list) {
		LogUtil.e(logkey,"onReturnCAPKList");
	}

	@Override
	public void onReturnCAPKDetail(CAPK result) {
		LogUtil.e(logkey,"onReturnCAPKDetail");
	}

	@Override
	public void onReturnCAPKLocation(String info) {
		LogUtil.e(logkey,"onReturnCAPKLocation");
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		LogUtil.e(logkey,"onReturnUpdateCAPKResult");
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> documentList) {
		LogUtil.e(logkey,"onReturnEmvReportList");
	}

	@Override
	public void onReturnEmvReport(String emvReport) {
		LogUtil.e(logkey,"onReturnEmvReport");

	}

	/**
	 * Both transaction-result overloads write the same text, so the log cannot show which one the
	 * controller called.
	 */
	@Override
	@Deprecated
	public void onReturnTransactionResult(
			EmvSwipeController.TransactionResult transactionResult) {
		LogUtil.e(logkey,"onReturnTransactionResult");

	}

	@Override
	public void onReturnTransactionResult(
			EmvSwipeController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {
		LogUtil.e(logkey,"onReturnTransactionResult");
	}

	@Override
	public void onReturnBatchData(String tlv) {
		LogUtil.e(logkey,"onReturnBatchData");
	}

	@Override
	public void onReturnTransactionLog(String tlv) {
		LogUtil.e(logkey,"onReturnTransactionLog");

	}

	@Override
	public void onReturnReversalData(String tlv) {
		LogUtil.e(logkey,"onReturnReversalData");

	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String ATR, int ATRLen) {
		// The success flag, KSN and ATR are all discarded, so a failed power-on and a successful
		// one log identically.
		LogUtil.e(logkey,"onReturnPowerOnIccResult");
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		LogUtil.e(logkey,"onReturnPowerOffIccResult");
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apduResponse,
			int apduResponseLength) {
		LogUtil.e(logkey,"onReturnApduResult");
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess,
			String apduResponseWithPkcs7Padding) {
		LogUtil.e(logkey,"onReturnApduResultWithPkcs7Padding");
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> apduResultTable) {
		LogUtil.e(logkey,"onReturnViposBatchExchangeApduResult");
	}

	@Override
	public void onReturnViposExchangeApduResult(String tlv) {
		LogUtil.e(logkey,"onReturnViposExchangeApduResult");
	}

	@Override
	public void onReturnEmvCardBalance(boolean isSuccess, String tlv) {
		LogUtil.e(logkey,"onReturnEmvCardBalance");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
		LogUtil.e(logkey,"onReturnEmvCardDataResult");
	}

	@Override
	public void onReturnEmvCardNumber(String cardNumber) {
		LogUtil.e(logkey,"onReturnEmvCardNumber");
	}

	@Override
	public void onReturnEmvTransactionLog(String[] tlvArray) {
		LogUtil.e(logkey,"onReturnEmvTransactionLog");
	}

	@Override
	public void onReturnEmvLoadLog(String[] tlvArray) {
		LogUtil.e(logkey,"onReturnEmvLoadLog");
	}

	@Override
	public void onReturnPowerOnNfcResult(boolean isSuccess, String nfcResponse,
			int responseLength) {
		LogUtil.e(logkey,"onReturnPowerOnNfcResult");
	}

	@Override
	public void onReturnPowerOffNfcResult(boolean isSuccess) {
		LogUtil.e(logkey,"onReturnPowerOffNfcResult");
	}

	@Override
	public void onReturnNfcDataResult(
			EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String nfcData,
			int nfcDataLength) {
		// Exchange status and data are dropped, so a failed NFC exchange looks the same in the log
		// as a successful one.
		LogUtil.e(logkey,"onReturnNfcDataResult");
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> tlv) {
		LogUtil.e(logkey,"onReturnKsn");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {
		LogUtil.e(logkey,"onReturnUpdateTerminalSettingResult");
	}

	@Override
	public void onReturnReadTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus terminalSettingStatus,
			String terminalSetting) {
		LogUtil.e(logkey,"onReturnReadTerminalSettingResult");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> applicationList) {
		// Nothing is selected or sent back to the controller here; a reply to this request has to
		// come from an override.
		LogUtil.e(logkey,"onRequestSelectApplication");
	}

	@Override
	public void onRequestSetAmount() {
		// No amount is supplied; like the other request callbacks, the request is only logged.
		LogUtil.e(logkey,"onRequestSetAmount");
	}

	@Override
	public void onRequestPinEntry() {
		// PIN entry is not started or answered here.
		LogUtil.e(logkey,"onRequestPinEntry");
	}

	@Override
	public void onRequestVerifyID(String info) {
		LogUtil.e(logkey,"onRequestVerifyID");
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		LogUtil.e(logkey,"onRequestCheckServerConnectivity");
	}

	/**
	 * Like the others, this logs only the callback's name: the TLV string carries card data.
	 */
	@Override
	public void onRequestOnlineProcess(String tlv) {
		LogUtil.e(logkey,"onRequestOnlineProcess");
	}

	@Override
	public void onRequestTerminalTime() {
		// No terminal time is returned to the controller; the request leaves only a log line.
		LogUtil.e(logkey,"onRequestTerminalTime");
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
		LogUtil.e(logkey,"onRequestDisplayText");
	}

	@Override
	public void onRequestClearDisplay() {
		LogUtil.e(logkey,"onRequestClearDisplay");
	}

	@Override
	public void onRequestReferProcess(String pan) {
		LogUtil.e(logkey,"onRequestReferProcess");

	}

	@Override
	public void onRequestAdviceProcess(String tlv) {
		LogUtil.e(logkey,"onRequestAdviceProcess");
	}

	@Override
	public void onRequestFinalConfirm() {
		// No confirmation is given; the request is only logged.
		LogUtil.e(logkey,"onRequestFinalConfirm");

	}

	@Override
	public void onAutoConfigProgressUpdate(double percentage) {
		// Called with a percentage on each update; logging only the name gives one identical line
		// per step, without the value.
		LogUtil.e(logkey,"onAutoConfigProgressUpdate");
	}

	@Override
	public void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
		LogUtil.e(logkey,"onAutoConfigCompleted");
	}

	@Override
	public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
		LogUtil.e(logkey,"onAutoConfigError");

	}

	@Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
		// The battery status argument is not logged, so the log does not record the reported
		// level.
		LogUtil.e(logkey,"onBatteryLow");
	}

	@Override
	public void onNoDeviceDetected() {
		LogUtil.e(logkey,"onNoDeviceDetected");
	}

	@Override
	public void onDevicePlugged() {
		LogUtil.e(logkey,"onDevicePlugged");
	}

	@Override
	public void onDeviceUnplugged() {
		LogUtil.e(logkey,"onDeviceUnplugged");
	}

	@Override
	public void onDeviceHere(boolean isHere) {
		LogUtil.e(logkey,"onDeviceHere");
	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
		// The error state is dropped, so the log holds no detail about which error occurred.
		LogUtil.e(logkey,"onError");
	}
	@Override
	public void onPowerDown() {
		LogUtil.e(logkey,"onPowerDown");
	}
}
