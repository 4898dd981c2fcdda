/*
 * Holds the working audio link settings and builds the codec and thread objects for a link. Values
 * start at the field defaults. The constructors then overwrite them from an AudioCommParam, either
 * given directly or found through a config lookup, or copy them from another CSetting. The factory
 * methods pass this object to the encoder and to both threads they create.
 */
package com.pelteria.robert.comm.setting;

import android.os.Handler;

import com.pelteria.robert.comm.decode.Decode;
import com.pelteria.robert.comm.decode.SquareDecode;
import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.encode.SquareEncodeForProtocol;
import com.pelteria.robert.comm.link.DecodeThread;
import com.pelteria.robert.comm.link.PlayThread;

public class CSetting {
	public static final int WAVE_SHAPE_SINE = 0;
	public static final int WAVE_SHAPE_SQUARE = 1;

	/**
	 * These defaults apply when no parameters are loaded; waveShape takes the WAVE_SHAPE_ values
	 * above.
	 */
	protected int waveShape = 1;
	protected int playBaudRate = 3675;
	protected int playSampleRate = 44100;
	protected float playVolume = 1.0F;
	protected int recordBaudRate = 3675;
	protected int recordSampleRate = 44100;
	protected int deviceOutputVoltage = 3300;
	/**
	 * The buffer rates and the routine handler are not part of AudioCommParam, so initSetting
	 * never changes them. They stay 2, 4 and null unless set through their setters or copied from
	 * another CSetting.
	 */
	protected int playBufRate = 2;
	protected int recordBufRate = 4;
	protected int frameMaxLength = 256;
	protected int recordSource = 1;

	protected Handler mRoutineHandler = null;

	public CSetting() {
		this((String) null);
	}

	public CSetting(String config) {
		initSetting(config);
	}

	public CSetting(AudioCommParam param) {
		initSetting(param);
	}

	/**
	 * Copies every field; the handler is the same reference, not a new object.
	 */
	public CSetting(CSetting setting) {
		this.deviceOutputVoltage = setting.deviceOutputVoltage;
		this.frameMaxLength = setting.frameMaxLength;
		this.mRoutineHandler = setting.mRoutineHandler;
		this.playBaudRate = setting.playBaudRate;
		this.playBufRate = setting.playBufRate;
		this.playSampleRate = setting.playSampleRate;
		this.playVolume = setting.playVolume;
		this.recordBaudRate = setting.recordBaudRate;
		this.recordSampleRate = setting.recordSampleRate;
		this.recordSource = setting.recordSource;
		this.recordBufRate = setting.recordBufRate;
		this.waveShape = setting.waveShape;
	}

	public int getPlaySampleRate() {
		return this.playSampleRate;
	}

	public int getRecordSampleRate() {
		return this.recordSampleRate;
	}

	public int getRecordBufRate() {
		return this.recordBufRate;
	}

	public int getPlayBufRate() {
		return this.playBufRate;
	}

	public int getRecordBaudRate() {
		return this.recordBaudRate;
	}

	public int getRecordSource() {
		return this.recordSource;
	}

	public int getPlayBaudRate() {
		return this.playBaudRate;
	}

	public int getWaveShape() {
		return this.waveShape;
	}

	public float getPlayVolume() {
		return this.playVolume;
	}

	public int getDeviceOutputVoltage() {
		return this.deviceOutputVoltage;
	}

	public int getFrameMaxLength() {
		return this.frameMaxLength;
	}

	public Handler getRoutineHandler() {
		return this.mRoutineHandler;
	}

	public void setPlaySampleRate(int rate) {
		this.playSampleRate = rate;
	}

	public void setRecordSampleRate(int rate) {
		this.recordSampleRate = rate;
	}

	public void setRecordBufRate(int record) {
		this.recordBufRate = record;
	}

	public void setPlayBufRate(int play) {
		this.playBufRate = play;
	}

	public void setRecordBaudRate(int baudrate) {
		this.recordBaudRate = baudrate;
	}

	public void setRecordSource(int source) {
		this.recordSource = source;
	}

	public void setPlayBaudRate(int baudrate) {
		this.playBaudRate = baudrate;
	}

	public void setWaveShape(int wave) {
		this.waveShape = wave;
	}

	public void setPlayVolume(float volume) {
		this.playVolume = volume;
	}

	public void setDeviceOutputVoltage(int voltage) {
		this.deviceOutputVoltage = voltage;
	}

	public void setFrameMaxLength(int length) {
		this.frameMaxLength = length;
	}

	public void setRoutineHandler(Handler handler) {
		this.mRoutineHandler = handler;
	}

	/**
	 * Each of these four calls returns a new instance.
	 */
	public Decode getDecode() {
		return new SquareDecode();
	}

	public Encode getEncode() {
		return new SquareEncodeForProtocol(this);
	}

	public PlayThread getPlayThread() {
		return new PlayThread(this);
	}

	public DecodeThread getDecodeThread() {
		return new DecodeThread(this);
	}

	/**
	 * Tries the file at config, then CommParameterUtil.getCommParameter, then CommParameterUtil's
	 * default, and uses the first non-null result; a null config skips the first step. Any
	 * exception is printed and leaves the fields as they were.
	 */
	public void initSetting(String config) {
		try {
			AudioCommParam params = null;
			if (config != null)
				params = CommParameterUtil.getCommParameterForPath(config);

			if (params == null) {
				params = CommParameterUtil.getCommParameter();
				if (params == null)
					params = CommParameterUtil.getDefaultParameter();
			}

			if (params != null)
				initSetting(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null param changes nothing. Short values widen to int, so a sendBaud of 3675 becomes
	 * playBaudRate 3675. A param built by AudioCommParam's no-arg constructor replaces the 3300
	 * voltage default here with 1500.
	 */
	public void initSetting(AudioCommParam param) {
		if (param != null) {
			setPlayBaudRate(param.XCP_getSendBaud());
			setRecordBaudRate(param.XCP_getRecvBaud());
			setPlayVolume(param.XCP_getSendVolume());
			setWaveShape(param.XCP_getWave());
			setDeviceOutputVoltage(param.XCP_getVoltage());

			setFrameMaxLength(param.XCP_getFrameLength());
			setRecordSource(param.XCP_getAudioSource());
			setPlaySampleRate(param.XCP_getPlaySampleFrequency());
			setRecordSampleRate(param.XCP_getRecordSampleFrequency());
		}
	}
}
