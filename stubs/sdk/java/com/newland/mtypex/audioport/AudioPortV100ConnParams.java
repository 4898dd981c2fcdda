/*
 * Stand-in for the Newland SDK's audio-port connection parameters: the reader answers while it is
 * plugged into the headset jack.
 */
package com.newland.mtypex.audioport;

import android.content.Context;
import android.media.AudioManager;

import com.newland.mtype.conn.DeviceConnParams;

public class AudioPortV100ConnParams implements DeviceConnParams {
	@Override
	public boolean isLinkUp(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}
}
