/*
 * Registers a merchant while Const.needReadCarder is true, so the form must get the reader's SN
 * before submitting. plugIn attaches AudioJackReader before each test with logger level 0. unplug
 * frees the activity's cardReaderManager, closes the AudioJackManager resource and unplugs the
 * reader, in that order. The test fills the form, waits for user_sn to show AudioJackReader.SN,
 * submits, and checks that the server stored that SN with the first bank, province and city.
 */
package com.obmenex.basebuiness.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.ui.Code;
import com.pelteria.robert.comm.api.AudioJackManager;
import com.pelteria.robert.comm.control.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.devices.AudioJackReader;
import stubs.devices.ShadowAudioJackTrack;

/**
 * Registration that needs the card reader (Const.needReadCarder): the SN comes from the audio-jack
 * reader stand-in through NewManager.
 */
@Config(shadows = ShadowAudioJackTrack.class)
public class ReaderRegisterTest extends AppTestCase {
	private static final String PHONE = "13912340017";
	private AudioJackReader reader;
	/**
	 * Kept in a field so unplug can free its cardReaderManager after a failure partway through. It
	 * stays null if the screen was never reached.
	 */
	private RegisterActivity reg;

	@Before
	public void plugIn() {
		Logger.shareInstance().setDebugLevel(0);
		reader = AudioJackReader.plugIn();
	}

	@After
	public void unplug() {
		if (reg != null)
			reg.cardReaderManager.free();
		AudioJackManager.getInstance().closeResource();
		reader.unplug();
	}

	private void text(int id, String s) {
		((EditText) reg.findViewById(id)).setText(s);
	}

	@Test
	public void registrationCarriesReaderSn() throws Exception {
		Const.needReadCarder = true;
		// card62 is cleared so the registration runs as a logged-out user.
		RFBApplication.card62 = null; // logged out: no work key
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_zhuce).performClick();
		reg = follow(RegisterActivity.class);
		Spinner cities = (Spinner) reg.findViewById(R.id.spinner3);
		// Waiting for the city list means the server's lists have loaded before the form is
		// filled.
		waitFor(() -> cities.getCount() > 0);
		text(R.id.user_accountname, "张三");
		text(R.id.user_phone, PHONE);
		text(R.id.user_pass, "pass123");
		text(R.id.user_repassword, "pass123");
		text(R.id.user_idcard, "11010119900307002X");
		text(R.id.user_bankcard, "6227001234567890");
		reg.findViewById(R.id.register_duanxyzbtn).performClick();
		waitFor(() -> server.lastCode(PHONE) != null);
		text(R.id.register_duanxyz, server.lastCode(PHONE));
		text(R.id.register_phoneCodes, Code.getInstance().getCode());
		reg.findViewById(R.id.reigister_xieyi_ty).performClick();
		EditText sn = (EditText) reg.findViewById(R.id.user_sn);
		waitFor(() -> AudioJackReader.SN.equals(sn.getText().toString())); // read once the reader is open

		reg.findViewById(R.id.register_submit).performClick();
		// Clearing user_sn right after submit lets the wait below see the reader fill it a second
		// time. That shows the submit asked for the SN again and the exchange ended before the
		// reader is freed.
		sn.setText(""); // the SN submit asks for again comes back: no exchange left waiting
		waitFor(() -> server.merchant(PHONE) != null && AudioJackReader.SN.equals(sn.getText().toString()));
		assertEquals(AudioJackReader.SN, server.merchant(PHONE).getSn());
		// the card and the bank, province and city the form shows (the first of each)
		assertEquals("102", server.merchant(PHONE).getBankId());
		assertEquals("11", server.merchant(PHONE).getProvince());
		assertEquals("1100", server.merchant(PHONE).getCity());
	}
}
