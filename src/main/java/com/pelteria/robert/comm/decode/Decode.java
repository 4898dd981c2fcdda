/*
 * Abstract decoder contract: configure with InitDecoder, feed sample buffers to DecodeDataStream,
 * then query the current state and the last error.
 */
package com.pelteria.robert.comm.decode;

import com.pelteria.robert.comm.setting.CSetting;

public abstract class Decode{
	public static enum DecodeState
	{
		DECODE_IDLE,
		DECODE_DETECT, 
		DECODE_DECODING,
		DECODE_COMPLETE,
		DECODE_ERROR,
		DECODE_MAX
	};
	
	public static enum DecodeError
	{
		DECODE_ERROR_NONE,
		DECODE_ERROR_WAVE,
		DECODE_ERROR_BITSTREAM,
		DECODE_ERROR_BYTESTREAM,
	};

	
	protected DecodeState m_decodeState;
	
	public abstract void InitDecoder(CSetting setting);
	public abstract byte[] DecodeDataStream(short[] pSrcBuffer);
	public abstract DecodeState GetCurrentDecodeState();
	public abstract DecodeError GetLastDecodeError();
}
