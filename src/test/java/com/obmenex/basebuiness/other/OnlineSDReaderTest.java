/*
 * Checks that the T0 screen fills its card fields from the audio-jack reader through NewManager,
 * under the ShadowAudioJackTrack shadow. The stubs.card system property decides which card the
 * reader presents: "none" means no card at first, and setting a card file later acts as the swipe.
 * The setup and teardown plug the reader in and out around each test and free the manager's
 * resources, so the next test starts with no open device.
 */
package com.obmenex.basebuiness.other;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lantafen.newcardimpl.NewManager;
import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.pelteria.robert.comm.api.AudioJackManager;
import com.pelteria.robert.comm.control.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.devices.AudioJackReader;
import stubs.devices.ShadowAudioJackTrack;

/**
 * The card field of 快捷支付 (OnlineSDActivity) read by NewManager from the audio-jack reader stand-in.
 */
@Config(shadows = ShadowAudioJackTrack.class)
public class OnlineSDReaderTest extends AppTestCase {
	private static final String PHONE = "13800000018";
	private AudioJackReader reader;
	private OnlineSDActivity sd;

	@Before
	public void plugIn() {
		Logger.shareInstance().setDebugLevel(0);
		// With no card presented, the first read started by the screen can only time out.
		System.setProperty("stubs.card", "none");
		// The flag is static, so a value left by an earlier test would carry over; it is cleared
		// before the reader is plugged in.
		NewManager.bOpenDevice = false;
		reader = AudioJackReader.plugIn();
	}

	@After
	public void unplug() {
		System.clearProperty("stubs.card");
		if (sd != null)
			sd.finish();
		// The manager may be null if no test opened it, so resources are closed only when an
		// instance exists.
		if (AudioJackManager.getInstance() != null)
			AudioJackManager.getInstance().closeResource();
		reader.unplug();
	}

	/** Logs in and opens 快捷支付 with the reader plugged in. */
	private void openOnlineSD() throws Exception {
		// The screen reads cards only while this static flag is set, so it is set before the
		// screen opens.
		Const.needReadCarder = true;
		logInVerified(PHONE);
		sd = openTile(R.id.home_t0zf, OnlineSDActivity.class);
	}

	private String text(int id) {
		return ((EditText) sd.findViewById(id)).getText().toString();
	}

	/**
	 * The screen starts the read once the work key is set. Without a card it times out in the
	 * manager's message and the screen asks again; the next swipe fills the card number and expiry.
	 */
	@Test
	public void swipeTimesOutThenFillsCardFields() throws Exception {
		openOnlineSD();
		// The timeout message comes from the manager. The screen then starts a new read, which
		// picks up the card set below.
		waitFor(() -> "刷卡超时....".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(R.id.card_card));
		// A card file is set while the new read is still waiting, so that read returns this card.
		System.setProperty("stubs.card", "stubs/card.properties"); // 刷卡
		waitFor(() -> !text(R.id.card_card).isEmpty());
		assertEquals("6222021234567894", text(R.id.card_card));
		assertEquals("28", text(R.id.card_year));
		assertEquals("12", text(R.id.card_month));
	}
}
