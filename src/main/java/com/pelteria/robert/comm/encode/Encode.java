/*
 * Abstract sample encoder: implementations fill a caller's 16-bit buffer from a position and
 * return the next free position, and LengthOfEncodeData gives the buffer size a payload needs.
 */
package com.pelteria.robert.comm.encode;

public abstract class Encode {

	public abstract int EncodeData(short[] lpAudioBuf,int iPos,byte[]data,int iLen);
	
	public abstract int LengthOfEncodeData(byte[] data);
	
	public abstract int EncodeMuteStream(short[] lpAudioBuf,int iPos,int iLen);
}
