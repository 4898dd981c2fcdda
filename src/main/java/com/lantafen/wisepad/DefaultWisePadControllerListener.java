/*
 * Implements the callbacks of WisePadController.WisePadControllerListener. Each body hands a fixed
 * message to LogUtil.e under the tag held in logkey, so no callback changes state, returns data or
 * calls back into the controller. No state besides that tag is shared, and the methods neither
 * depend on one another nor need any call order. Arguments such as device lists, TLV strings, card
 * numbers and result tables are accepted and dropped, and only onError puts its argument into the
 * message. The three @Deprecated overloads have empty bodies and log nothing.
 */
package com.lantafen.wisepad;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.WisePadController;
import com.obmenex.utils.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DefaultWisePadControllerListener implements
        WisePadController.WisePadControllerListener {
    /**
     * This tag is the first argument of every LogUtil.e call below. It is private and assigned
     * only here, so subclasses cannot change it and every instance logs under the same string.
     */
    private String logkey="com.lantafen.wisepad,DefaultWisePadControllerListener";
    @Override
    public void onAudioDeviceNotFound() {
        LogUtil.e(logkey,"onAudioDeviceNotFound");
    }

    @Override
    public void onBTv2Connected(BluetoothDevice device) {
        LogUtil.e(logkey,"onBTv2Connected");
    }

    @Override
    public void onBTv2Detected() {
        LogUtil.e(logkey,"onBTv2Detected");
    }

    /**
     * The refreshed device list is discarded, so choosing or connecting to a found device needs an
     * override of this method.
     */
    @Override
    public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
        LogUtil.e(logkey,"onBTv2DeviceListRefresh");
    }

    @Override
    public void onBTv2DeviceNotFound() {
        LogUtil.e(logkey,"onBTv2DeviceNotFound");
    }

    @Override
    public void onBTv2Disconnected() {
        LogUtil.e(logkey,"onBTv2Disconnected");
    }

    @Override
    public void onBTv2ScanStopped() {
        LogUtil.e(logkey,"onBTv2ScanStopped");
    }

    @Override
    public void onBTv2ScanTimeout() {
        LogUtil.e(logkey,"onBTv2ScanTimeout");
    }

    @Override
    public void onBTv4Connected() {
        LogUtil.e(logkey,"onBTv4Connected");
    }

    /**
     * As with the BTv2 refresh above, deviceList is ignored and only the callback name is logged.
     */
    @Override
    public void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList) {
        LogUtil.e(logkey,"onBTv4DeviceListRefresh");
    }

    @Override
    public void onBTv4Disconnected() {
        LogUtil.e(logkey,"onBTv4Disconnected");
    }

    @Override
    public void onBTv4ScanStopped() {
        LogUtil.e(logkey,"onBTv4ScanStopped");
    }

    @Override
    public void onBTv4ScanTimeout() {
        LogUtil.e(logkey,"onBTv4ScanTimeout");
    }

    /**
     * The batteryStatus value is not logged, so the message does not say how low the battery is.
     */
    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
        LogUtil.e(logkey,"onBatteryLow");
    }

    @Override
    public void onDevicePlugged() {
        LogUtil.e(logkey,"onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged() {
        LogUtil.e(logkey,"onDeviceUnplugged");
    }

    /**
     * String concatenation turns error into its toString() text with no separator after "onError".
     * A null error gives "onErrornull" rather than an exception.
     */
    @Override
    public void onError(WisePadController.Error error) {
        LogUtil.e(logkey,"onError"+error);
    }

    @Override
    public void onPrinterOperationEnd() {
        LogUtil.e(logkey,"onPrinterOperationEnd");
    }

    /**
     * The tlv payload is dropped, and this class sends no reply to the advice request.
     */
    @Override
    public void onRequestAdviceProcess(String tlv) {
        LogUtil.e(logkey,"onRequestAdviceProcess");
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        LogUtil.e(logkey,"onRequestCheckServerConnectivity");
    }

    @Override
    public void onRequestClearDisplay() {
        LogUtil.e(logkey,"onRequestClearDisplay");
    }

    /**
     * The displayText argument is ignored, so nothing is shown to the user when the controller
     * asks for a message.
     */
    @Override
    public void onRequestDisplayText(WisePadController.DisplayText displayText) {
        LogUtil.e(logkey,"onRequestDisplayText");
    }

    @Override
    public void onRequestFinalConfirm() {
        LogUtil.e(logkey,"onRequestFinalConfirm");
    }

    /**
     * This deprecated overload is left empty, so unlike its neighbours it logs nothing when
     * called.
     */
    @Deprecated
    @Override
    public void onRequestInsertCard() {
    }

    /**
     * The online request's TLV data is not forwarded anywhere, so no authorisation result is sent
     * back from here.
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        LogUtil.e(logkey,"onRequestOnlineProcess");
    }

    @Override
    public void onRequestPinEntry() {
        LogUtil.e(logkey,"onRequestPinEntry");
    }

    /**
     * The index and isReprint arguments are ignored, so no printer data is supplied for the
     * requested page.
     */
    @Override
    public void onRequestPrinterData(int index, boolean isReprint) {
        LogUtil.e(logkey,"onRequestPrinterData");
    }

    @Override
    public void onRequestReferProcess(String referData) {
        LogUtil.e(logkey,"onRequestReferProcess");
    }

    /**
     * The appList is dropped and no application is selected, so the choice is left unanswered by
     * this class.
     */
    @Override
    public void onRequestSelectApplication(ArrayList<String> appList) {
        LogUtil.e(logkey,"onRequestSelectApplication");
    }

    @Override
    public void onRequestSetAmount() {
        LogUtil.e(logkey,"onRequestSetAmount");
    }

    @Override
    public void onRequestTerminalTime() {
        LogUtil.e(logkey,"onRequestTerminalTime");
    }

    @Override
    public void onRequestVerifyID(String tlv) {
        LogUtil.e(logkey,"onRequestVerifyID");
    }

    /**
     * Only this Hashtable overload logs; the two-string overload below is empty.
     */
    @Override
    public void onReturnAmount(Hashtable<String, String> data) {
        LogUtil.e(logkey,"onReturnAmount");
    }

    /**
     * This older two-string form has an empty body, so a call to it leaves no log line.
     */
    @Deprecated
    @Override
    public void onReturnAmount(String amount, String cashbackAmount) {
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isConfirmed) {
        LogUtil.e(logkey,"onReturnAmountConfirmResult");
    }

    @Override
    public void onReturnBatchData(String tlv) {
        LogUtil.e(logkey,"onReturnBatchData");
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        LogUtil.e(logkey,"onReturnCancelCheckCardResult");
    }

    /**
     * Both the check result kind and the decodeData table are discarded; only the fixed name
     * reaches the log.
     */
    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult,
                                        Hashtable<String, String> decodeData) {
        LogUtil.e(logkey,"onReturnCheckCardResult");
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        LogUtil.e(logkey,"onReturnDeviceInfo");
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
        LogUtil.e(logkey,"onReturnDisableInputAmountResult");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
        LogUtil.e(logkey,"onReturnEmvCardDataResult");
    }

    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
        LogUtil.e(logkey,"onReturnEmvCardNumber");
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
        LogUtil.e(logkey,"onReturnEnableInputAmountResult");
    }

    @Override
    public void onReturnEncryptDataResult(String encryptedData, String ksn) {
        LogUtil.e(logkey,"onReturnEncryptDataResult");
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean isSuccess) {
        LogUtil.e(logkey,"onReturnInjectSessionKeyResult");
    }

    @Override
    public void onReturnMagStripeCardNumber(
            WisePadController.CheckCardResult checkCardResult, String cardNumber) {
        LogUtil.e(logkey,"onReturnMagStripeCardNumber");
    }

    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String phoneNumber) {
        LogUtil.e(logkey,"onReturnPhoneNumber");
    }

    /**
     * Neither pinEntryResult nor the data table goes into the message, so no PIN-entry values pass
     * through LogUtil here.
     */
    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult,
                                       Hashtable<String, String> data) {
        LogUtil.e(logkey,"onReturnPinEntryResult");
    }

    @Override
    public void onReturnPrinterResult(WisePadController.PrinterResult result) {
        LogUtil.e(logkey,"onReturnPrinterResult");
    }

    @Override
    public void onReturnReadTerminalSettingResult(
            WisePadController.TerminalSettingStatus status, String tagValue) {
        LogUtil.e(logkey,"onReturnReadTerminalSettingResult");
    }

    @Override
    public void onReturnReversalData(String tlv) {
        LogUtil.e(logkey,"onReturnReversalData");
    }

    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult result, String ksn) {
        LogUtil.e(logkey,"onReturnStartEmvResult");
    }

    @Override
    public void onReturnTransactionLog(String tlv) {
        LogUtil.e(logkey,"onReturnTransactionLog");
    }

    /**
     * This deprecated single-argument form is empty. Only the overload taking a data table, just
     * below, logs.
     */
    @Deprecated
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult result) {
    }

    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult result,
                                          Hashtable<String, String> data) {
        LogUtil.e(logkey,"onReturnTransactionResult");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(
            WisePadController.TerminalSettingStatus status) {
        LogUtil.e(logkey,"onReturnUpdateTerminalSettingResult");
    }

    /**
     * The checkCardMode argument is not part of the message, so the log does not show which card
     * input is awaited.
     */
    @Override
    public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
        LogUtil.e(logkey,"onWaitingForCard");
    }
}
