/*
 * Holds the audio link parameters for one device model: waveform, send and receive baud, send
 * volume, output voltage, frame length, audio source, play and record sample frequencies, and
 * model name. CommParamLoader reads and writes these values by reflection. Each XCP_get and
 * XCP_set pair names an XML element, and the accessor's primitive type picks that element's type
 * attribute. CSetting then copies the values into its own fields.
 */
package com.pelteria.robert.comm.setting;

import android.os.Build;

import com.pelteria.robert.comm.control.Logger;

public class AudioCommParam implements Cloneable {
	private static final String LOG_FILENAME = "I-AudioCommParam.txt";
	private String model;
	private int wave;
	private short sendBaud;
	private float sendVolume;
    private short recvBaud;
	private int audioSource;
	private short voltage;
	private short frameLength;
	private int playSampleFrequency;
	private int recordSampleFrequency;

	/**
	 * Renaming an XCP_ accessor or changing its primitive type changes the element name or type
	 * that the loader writes and expects, so earlier saved files stop matching.
	 */
	public int XCP_getPlaySampleFrequency() {
		return this.playSampleFrequency;
	}

	public int XCP_getRecordSampleFrequency() {
		return this.recordSampleFrequency;
	}

	public void XCP_setPlaySampleFrequency(int samplefrequency) {
		this.playSampleFrequency = samplefrequency;
	}

	public void XCP_setRecordSampleFrequency(int samplefrequency) {
		this.recordSampleFrequency = samplefrequency;
	}

	public int XCP_getWave() {
		return this.wave;
	}

	public void XCP_setWave(int wave) {
		this.wave = wave;
	}

	public short XCP_getSendBaud() {
		return this.sendBaud;
	}

	public void XCP_setSendBaud(short baudRate) {
		this.sendBaud = baudRate;
	}

	public float XCP_getSendVolume() {
		return this.sendVolume;
	}

	public void XCP_setSendVolume(float sendVolume) {
		this.sendVolume = sendVolume;
	}

	public short XCP_getRecvBaud() {
		return this.recvBaud;
	}

	public void XCP_setRecvBaud(short recvBaud) {
		this.recvBaud = recvBaud;
	}

	public short XCP_getVoltage() {
		return this.voltage;
	}

	public void XCP_setVoltage(short voltage) {
		this.voltage = voltage;
	}

	public int XCP_getAudioSource() {
		return this.audioSource;
	}

	public void XCP_setAudioSource(int source) {
		this.audioSource = source;
	}

	/**
	 * model is a String, so the loader neither writes it nor sets it from a file; it lives only in
	 * memory.
	 */
	public String XCP_getModel() {
		return this.model;
	}

	public void XCP_setModel(String model) {
		this.model = model;
	}

	public short XCP_getFrameLength() {
		return this.frameLength;
	}

	public void XCP_setFrameLength(short length) {
		this.frameLength = length;
	}

	/**
	 * The sample frequencies take the 44100 default of the no-arg constructor; CSetting.initSetting
	 * copies them over its own.
	 */
	public AudioCommParam(int wave, short sendbaudrate, float volume,
            short recvbaudrate, short voltage, int audioSource,
			short frameLength, String DeviceName) {
		this.wave = wave;
		this.sendBaud = sendbaudrate;
		this.sendVolume = volume;
		this.recvBaud = recvbaudrate;
		this.audioSource = audioSource;
		this.voltage = voltage;
		this.frameLength = frameLength;
		this.model = DeviceName;
		this.playSampleFrequency = 44100;
		this.recordSampleFrequency = 44100;
	}

	/**
	 * Starts from Object's class-name-and-hash form.
	 */
	public String toString() {
		String result = super.toString() + " {";
		result = result + " model = " + this.model;
		result = result + " wave = " + this.wave;
		result = result + " sendBaud = " + this.sendBaud;
		result = result + " sendVolume = " + this.sendVolume;
		result = result + " recvBaud = " + this.recvBaud;
		result = result + " audioSource = " + this.audioSource;
		result = result + " voltage = " + this.voltage;
		result = result + " frameLength = " + this.frameLength;
        result = result + " playSampleFrequency = " + this.playSampleFrequency;
		result = result + " recordSampleFrequency = "
				+ this.recordSampleFrequency;
		result = result + " } ";
		return result;
	}

	/**
	 * Object.clone gives a field-by-field copy; with only primitives and a String here, the two
	 * objects share no mutable state. If cloning is refused, a log line is written and null is
	 * returned.
	 */
	public AudioCommParam clone() {
		AudioCommParam result = null;
		try {
			result = (AudioCommParam) super.clone();
		} catch (CloneNotSupportedException e) {
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "AudioCommParam : clone throw CloneNotSupportedException = " + e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * parseXMLStream calls this public no-arg constructor through newInstance, so these defaults
	 * stand for any value the XML omits. The model comes from the running device.
	 */
	public AudioCommParam() {
		this.wave = 1;
		this.sendBaud = 3675;
		this.sendVolume = 1.0F;
		this.recvBaud = 3675;
		this.audioSource = 1;

		this.voltage = 1500;
		this.frameLength = 256;
		this.model = Build.MODEL;
		this.playSampleFrequency = 44100;
		this.recordSampleFrequency = 44100;
	}
}
