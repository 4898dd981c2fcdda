/*
 * Stand-in for the BBPOS CSwiper SDK (audio-jack magnetic-stripe swiper), which can't be had;
 * written from its callers, not vendor code. The swiper is plugged in from creation. A swipe reads
 * the card of the card file (stubs.card.StubCard) a moment after startCSwiper, or times out when
 * there is none. Decoded data: maskedPAN (first 6 + * + last 4), expiryDate (YYMM), encTrack2 /
 * encTrack3 (hex of the ASCII track text), track2Length / track3Length, encWorkingKey (a fresh
 * 16-byte key, hex), ksn (20 hex digits). Callbacks are posted to the main looper.
 */
package com.bbpos.cswiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

import stubs.card.StubCard;

public class CSwiperController {
	private static final long SWIPE_MS = 1000, TIMEOUT_MS = 30000;
	private static final String KSN = "FFFF4353000001";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CSwiperStateChangedListener listener;
	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	private int counter;
	private boolean present;

	private CSwiperController(CSwiperStateChangedListener listener) {
		this.listener = listener;
		handler.post(() -> {
			present = true;
			listener.onDevicePlugged();
		});
	}

	public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiperController(listener);
	}

	public CSwiperControllerState getCSwiperState() {
		return state;
	}

	public boolean isDevicePresent() {
		return present;
	}

	public void startCSwiper() {
		state = CSwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
		handler.post(listener::onWaitingForCardSwipe);
		handler.postDelayed(() -> {
			StubCard card = StubCard.load();
			if (card == null) {
				handler.postDelayed(() -> {
					state = CSwiperControllerState.STATE_IDLE;
					listener.onTimeout();
				}, TIMEOUT_MS - SWIPE_MS);
				return;
			}
			state = CSwiperControllerState.STATE_IDLE;
			listener.onCardSwipeDetected();
			HashMap<String, String> d = new HashMap<String, String>();
			StringBuilder masked = new StringBuilder(card.pan);
			for (int i = 6; i < card.pan.length() - 4; i++) {
				masked.setCharAt(i, '*');
			}
			d.put("maskedPAN", masked.toString());
			d.put("expiryDate", card.expiry);
			d.put("encTrack2", StubCard.hex(card.track2));
			d.put("track2Length", "" + card.track2.length());
			d.put("encTrack3", StubCard.hex(card.track3));
			d.put("track3Length", "" + card.track3.length());
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			d.put("encWorkingKey", String.format("%032X", new BigInteger(1, key)));
			d.put("ksn", KSN + String.format("%06X", ++counter));
			listener.onDecodeCompleted(d);
		}, SWIPE_MS);
	}

	public void stopCSwiper() {
		handler.removeCallbacksAndMessages(null);
		state = CSwiperControllerState.STATE_IDLE;
	}

	public void getCSwiperKsn() {
		handler.post(() -> listener.onGetKsnCompleted(KSN + String.format("%06X", counter)));
	}

	public enum CSwiperControllerState { STATE_IDLE, STATE_WAITING_FOR_CARD_SWIPE }

	public enum DecodeResult { }

	public enum PINKey { }

	public interface CSwiperStateChangedListener {
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onError(int code, String message);
		void onInterrupted();
		void onNoDeviceDetected();
		void onTimeout();
		void onWaitingForDevice();
		void onWaitingForCardSwipe();
		void onDecodeError(DecodeResult decodeResult);
		void onDecodeCompleted(HashMap<String, String> decodeData);
		void onPinEntryDetected(PINKey pinKey);
		void onWaitingForPinEntry();
		void onCardSwipeDetected();
		void onEPBDetected();
		void onGetKsnCompleted(String ksn);
	}
}
