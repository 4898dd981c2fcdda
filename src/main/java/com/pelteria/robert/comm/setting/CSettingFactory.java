/*
 * Builds CSetting objects, either through the config lookup chain or from a given AudioCommParam.
 */
package com.pelteria.robert.comm.setting;

import android.os.Build;

public class CSettingFactory {
	private static final String TAG_AUDIO_STRING = "audio";
	private static final String PATH_RESOURCE_STRING = "Setting/CommParams.xml";
	private static final String mBrand = Build.BRAND;
	private static final String mModel = Build.MODEL;
	private static final String mManufacturer = Build.MANUFACTURER;

	public static CSetting create() {
		return new CSetting();
	}

	public static CSetting create(AudioCommParam params) {
		// With no params, this loads the audio entry for this device's manufacturer and model from
		// the classpath XML. If no entry matches, the CSetting keeps its field defaults.
		if (params == null) {
			CommParamLoader<AudioCommParam> loader = new CommParamLoader<AudioCommParam>(
					mManufacturer, mModel, TAG_AUDIO_STRING);
			params = loader.LoadFromResource(PATH_RESOURCE_STRING);
		}
		return new CSetting(params);
	}
}
