/*
 * Gives a CSwiperController state listener in which each callback shown only writes its own name
 * to LogUtil at error level and does nothing else. None of the arguments are logged or stored,
 * among them the error code and message, the decode result, the decoded data map, the PIN key and
 * the KSN. Using any of them means overriding the matching method in a subclass.
 */
package com.obmenex.utils;

import com.bbpos.cswiper.CSwiperController;

import java.util.HashMap;

public class DefaultStateChangedListener implements CSwiperController.CSwiperStateChangedListener {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private String logkey = "com.obmenex.utils.DefaultStateChangedListener";

    @Override
    public void onDevicePlugged() {
    	LogUtil.e(logkey, "onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged() {
    	LogUtil.e(logkey, "onDeviceUnplugged");
    }

    @Override
    public void onError(int code, String message) {
    	LogUtil.e(logkey, "onError");
    }

    @Override
    public void onInterrupted() {
    	LogUtil.e(logkey, "onInterrupted");
    }

    @Override
    public void onNoDeviceDetected() {
    	LogUtil.e(logkey, "onNoDeviceDetected");
    }

    @Override
    public void onTimeout() {
    	LogUtil.e(logkey, "onTimeout");
    }

    @Override
    public void onWaitingForDevice() {
    	LogUtil.e(logkey, "onWaitingForDevice");
    }

    @Override
    public void onWaitingForCardSwipe() {
    	LogUtil.e(logkey, "onWaitingForCardSwipe");
    }

    @Override
    public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
    	LogUtil.e(logkey, "onDecodeError");
    }

    @Override
    public void onDecodeCompleted(HashMap<String, String> decodeData) {
    	// The decoded card data map is dropped here; only the event name reaches the log.
    	LogUtil.e(logkey, "onDecodeCompleted");
    }

    @Override
    public void onPinEntryDetected(CSwiperController.PINKey pinkey) {
    	LogUtil.e(logkey, "onPinEntryDetected");
    }

    @Override
    public void onWaitingForPinEntry() {
    	LogUtil.e(logkey, "onWaitingForPinEntry");
    }

    @Override
    public void onCardSwipeDetected() {
        LogUtil.e(logkey, "onCardSwipeDetected");
    }

    @Override
    public void onEPBDetected() {
        LogUtil.e(logkey, "onEPBDetected");
    }

    @Override
    public void onGetKsnCompleted(String ksn) {
        LogUtil.e(logkey, "onGetKsnCompleted");

    }
}
