/*
 * Connects a swiper controller to the CardReaderManager interface. initCardReader creates the
 * controller with an inner StateChangedListener, and startCardReader and stopCardReader then drive
 * it. The controller calls back into that listener, which passes prompts, errors and decoded card
 * data to the CardReaderListener given to the constructor. initCardReader must run before
 * startCardReader or stopCardReader, because both use the controller it creates. The other
 * interface methods are empty or return false or null.
 */
package com.lantafen.bbposimpl;

import android.app.Activity;

import com.bbpos.cswiper.CSwiperController;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.obmenex.utils.DefaultStateChangedListener;
import com.obmenex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BBPOSPManager implements CardReaderManager {
	
	private String serviceUrl = "http://wt.taobao.com/?spm=1.7274553.754893129.1.xk44Sx&ks-menu=cz";
	
	private CSwiperController cswiperController;
	private Activity activity;
	private CardReaderListener cardReaderListener ;
	
	public  BBPOSPManager( Activity activity,CardReaderListener cardReaderListener){
		this.activity = activity;
		this.cardReaderListener = cardReaderListener;
	}

	@Override
	public CardReaderManager initCardReader() {
		StateChangedListener stateChangedListener = new StateChangedListener();
		// A second call replaces the controller reference, so the earlier controller is no longer
		// reachable from this manager.
		cswiperController = CSwiperController.createInstance(activity.getApplicationContext(), stateChangedListener);
		return this;
	}

	@Override
	public void setWorkKey(String workKey) {

	}

	@Override
	public void startCardReader() {
		// Works as a toggle: a start request while the controller is not idle stops the running
		// session instead of starting another.
		if (cswiperController.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			 cswiperController.startCSwiper();
		} else {
			cswiperController.stopCSwiper();
		}
	}

	@Override
	public void stopCardReader() {
		cswiperController.stopCSwiper();
	}

	@Override
	public void getSn() {

	}

	@Override
	public void inputPassWord(String pass, String money) {

	}

	@Override
	public void startOnlineCardReader(String money) {

	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isInitWorkKey() {
		return false;
	}

	@Override
	public void free() {

	}

	@Override
	public String getBissType() {
		return null;
	}

	@Override
	public void setBissType(String bissType) {

	}
	

	/**
	 * An inner class, so its callbacks can reach the enclosing manager's cardReaderListener;
	 * callbacks not overridden here keep DefaultStateChangedListener's behaviour.
	 */
	class StateChangedListener extends DefaultStateChangedListener {
		
		@Override
		public void onWaitingForCardSwipe() {
			
			cardReaderListener.beginCard();
			
		}

		@Override
		public void onDevicePlugged() {

		}

		@Override
		public void onDeviceUnplugged() {

		}

		@Override
		public void onNoDeviceDetected() {
			cardReaderListener.cardErrorMessage("未插入刷卡头");
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// Only the message goes to the listener; errorCode is dropped.
			cardReaderListener.cardError(errorMessage);
			
		}

		@Override
		public void onTimeout() {
			cardReaderListener.cardError("刷卡超时");
			
		}

		@Override
		public void onDecodeCompleted(HashMap<String, String> decodeData) {
			LogUtil.i(this.toString(),"获取的内容"+decodeData.keySet());
			// Renames the decoder's keys to the names the listener expects, for example maskedPAN
			// becomes cardNumber and encTrack3 becomes track3; a key the decoder did not supply is
			// stored as null.
			Map<String,String> mp = new HashMap<String, String>();
			mp.put("cardNumber", decodeData.get("maskedPAN"));
			mp.put("encWorkingKey", decodeData.get("encWorkingKey"));
			mp.put("expiryDate", decodeData.get("expiryDate"));
			mp.put("encTrack2",decodeData.get("encTrack2"));
			mp.put("track3",decodeData.get("encTrack3"));
			mp.put("track2Length",decodeData.get("track2Length"));
			mp.put("track3Length",decodeData.get("track3Length"));
			// Keeps the first 14 characters of the KSN, so this step needs a ksn entry at least 14
			// characters long.
			mp.put("ksn",decodeData.get("ksn").substring(0, 14));
			LogUtil.e(this.toString(),"封装内容"+mp.keySet());
			cardReaderListener.cardInfo(mp);
		}
		
		@Override
		public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
			cardReaderListener.cardError(decodeResult.toString());
		}
	}

}
