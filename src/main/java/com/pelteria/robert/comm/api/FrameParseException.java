/*
 * Checked exception that carries a message and an integer error type; the type stays 0 until
 * setErrorType is called.
 */
package com.pelteria.robert.comm.api;

/**
 * Thrown by FrameUtil.UnPackBluetoothFrame for a malformed frame; the error type is one of the
 * FrameUtil.FRAME_* codes.
 */
public class FrameParseException extends Exception {

	private int mErrorType = 0;

	public FrameParseException(String message) {
		super(message);
	}

	public void setErrorType(int errorType) {
		mErrorType = errorType;
	}
}
