/*
 * Extends the square-wave encoder so a payload whose second byte is 'P' is preceded by a fixed
 * 13200-sample burst repeating 0, 30000, 0, -30000, a tone at a quarter of the sample rate. The
 * size estimate adds the same burst length.
 */
package com.pelteria.robert.comm.encode;

import com.pelteria.robert.comm.setting.CSetting;

public class SquareEncodeForProtocol extends SquareEncode {

	protected short[] mSineWave = null;
	/**前导正弦波长度*/
	protected final int SINE_WAVE_SIZE=13200;
	
	public SquareEncodeForProtocol(CSetting setting) {
		super(setting);
		
		mSineWave = new short[SINE_WAVE_SIZE];
		for(int i=0;i<SINE_WAVE_SIZE;i++){
			if ((i % 4) == 0) {
				mSineWave[i] = 0;				
			} else if( ((i % 4) == 1)){
				mSineWave[i] = 30000;
			} else if (((i % 4) == 2)) {
				mSineWave[i] = 0;				
			} else if( ((i % 4) == 3)){
				mSineWave[i] = -30000;
			}
		}
	}

	
	protected int EncodeSineWave(short[] lpAudioBuf,int iPos,int iLen){
		// Copies the whole burst whatever iLen says; its last sample is -30000, so the lead guide
		// that follows starts on a high cell.
		System.arraycopy(mSineWave, 0, lpAudioBuf, iPos, mSineWave.length);
		return iPos+mSineWave.length;
	}
	
	@Override
	public int EncodeData(short[] lpAudioBuf, int iPos, byte[] data, int iLen) {
		//参数帧前先发送正弦波
		if( (data.length>=2)&&  (data[1] == (byte)'P')){
			// Byte 1 is where CommPackage puts the frame type, and 'P' is its PARAMETER type.
			iPos = EncodeSineWave(lpAudioBuf,iPos,iLen);
		}
		return super.EncodeData(lpAudioBuf, iPos, data, iLen);
	}
	
	@Override
	public int LengthOfEncodeData(byte[] data) {
		int sinePreLen = 0;
		if( (data.length>=2)&&  (data[1] == (byte)'P')){
			sinePreLen = mSineWave.length;
		}
		return super.LengthOfEncodeData(data)+sinePreLen;
	}
}
