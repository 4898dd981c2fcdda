/*
 * Turns bytes into a two-level square-wave sample stream in which each bit cell starts with a
 * level change, and a 1 bit adds a second change in mid-cell. The constructor builds four one-cell
 * sample tables from the ratio of sample rate to baud rate. EncodeData then writes 40 one-cells as
 * a lead-in, 11 cells per payload byte, ten padding bytes and six zero-cells. Each writer picks
 * its table from the sign of the sample just before iPos, so output stays continuous across calls
 * on one buffer. Callers size the buffer with LengthOfEncodeData, because System.arraycopy throws
 * when a cell does not fit.
 */
package com.pelteria.robert.comm.encode;

import com.pelteria.robert.comm.setting.CSetting;

public class SquareEncode extends Encode {
	
	public final static int BIT0=0;
	public final static int BIT1=1;
	
	protected short[] bit1_1=null;
	protected short[] bit1_2=null;
	protected short[] bit0_1=null;
	protected short[] bit0_2=null;
	
	protected final int COUNT_PREGUIDE=40;
	protected final int COUNT_POSTGUIDE=6;
	
	protected byte[] mPaddingChars = new byte[10];
	
	
	protected int playBaudRate=0;
	protected int playSampleRate=0;
	protected int moduleWidth=0;
	
	public SquareEncode(CSetting setting){
		playBaudRate = setting.getPlayBaudRate();
		playSampleRate = setting.getPlaySampleRate();
		
		// Samples per bit cell, truncated: 44100 Hz at 2205 baud gives 20, and at 9600 baud gives
		// 4. Values under 4 are rejected.
		moduleWidth=playSampleRate/playBaudRate;
		if(moduleWidth <4){
			throw new IllegalArgumentException("SquareEncode Exception:NOT SUPPORT ARGUMENTS [moduleWidth = "+moduleWidth+"]");
		}
		
		// All ten padding bytes are 0x05; ACEncodeData appends every one of them after the
		// payload, and LengthOfEncodeData counts them.
		for (int i=0;i<mPaddingChars.length;i++) {
			mPaddingChars[i] = 0x05;
		}

		// Full-scale levels fill the cells, and the 60% levels replace the first and last sample
		// of each constant run to soften transitions.
		final short nShortMax =(short)0x7fff;
		final short nShortMin =(short)0x8000;
		final short nShortMax60 =(short)(0.6*nShortMax);
		final short nShortMin60 =(short)(0.6*nShortMin);
		final int half = moduleWidth/2;
		
		//初始化数据缓存
		bit1_1 = new short[moduleWidth];
		bit1_2 = new short[moduleWidth];
		bit0_1 = new short[moduleWidth];
		bit0_2 = new short[moduleWidth];
		
		// The 1 tables flip between halves: bit1_1 is high then low and bit1_2 is low then high.
		// The 0 tables hold one level for the whole cell.
		for(int i=0;i<half;i++){
			bit1_1[i]=nShortMax;	
			bit1_2[i]=nShortMin;	
			bit0_1[i]=nShortMax;
			bit0_2[i]=nShortMin;
		}
		
		for(int i=half;i<moduleWidth;i++){
			bit1_1[i]=nShortMin;
			bit1_2[i]=nShortMax;
			bit0_1[i]=nShortMax;
			bit0_2[i]=nShortMin;
		}
		
		// With moduleWidth 4 and half 2, bit1_1 becomes {max60, max60, min60, min60} and bit0_1
		// becomes {max60, max, max, max60}.
		bit1_1[half-1]=bit1_1[0]=nShortMax60;		
		bit1_1[moduleWidth-1]=bit1_1[half]=nShortMin60;
		bit1_2[half-1]=bit1_2[0]=nShortMin60;
		bit1_2[moduleWidth-1]=bit1_2[half]=nShortMax60;
		bit0_1[moduleWidth-1]=bit0_1[0]=nShortMax60;
		bit0_2[moduleWidth-1]=bit0_2[0]=nShortMin60;
	}
	
	private int FillLeadGuideData(short[] lpAudioBuf,int iPos,int iLen){
		return FillGuideData(lpAudioBuf,iPos,iLen,BIT1);
	}
	
	private int FillBackGuideData(short[] lpAudioBuf,int iPos,int iLen){
		return FillGuideData(lpAudioBuf,iPos,iLen,BIT0);
	}
	
	private int FillGuideData(short[] lpAudioBuf,int iPos,int iLen,int iBitType){
		int iFlag=0;
		// iFlag is 1 when the sample before iPos is positive; at position 0 it stays 0, so guide
		// cells start high.
		if(iPos>0){
			if(lpAudioBuf[iPos-1]>0)
				iFlag=1;
			else
				iFlag=0;		
		}
			
		short[] bit;
		
		if(iBitType==BIT0){
			
			for(int iLoop=0;iLoop<iLen;iLoop++){
				// Zero-cells alternate level. The parity test against iFlag makes the first cell
				// oppose the previous sample: after a positive sample, iLoop 0 picks bit0_2 (low).
				if((iLoop & 1)==iFlag)
					bit=bit0_1;
				else
					bit=bit0_2;
				System.arraycopy(bit, 0, lpAudioBuf, iPos, bit.length);
				iPos+=bit.length;
			}
			
		}
		else if(iBitType==BIT1){
			
			// A one-cell ends at the opposite level from its start, so repeating the same table
			// keeps a level change at every cell boundary.
			if(iFlag==1)
				bit=bit1_2;
			else
				bit=bit1_1;
			for(int iLoop=0;iLoop<iLen;iLoop++){
				
				System.arraycopy(bit, 0, lpAudioBuf, iPos, bit.length);
				iPos+=bit.length;
			}
		}
		return iPos;
	}
	
	private int ACEncodeBit(short[] lpAudioBuf,int iPos,int bitVal){
		short[] bit;

		// The table whose first half opposes the preceding sample is chosen, so the cell begins
		// with a transition; a sample of exactly 0 counts as non-positive.
		if(bitVal!=0){
			bit=bit1_1;
			if((iPos>0) && (lpAudioBuf[iPos-1]>0))
				bit=bit1_2;
			System.arraycopy(bit, 0, lpAudioBuf, iPos, bit.length);
			iPos+=bit.length;
			
		}
		else{	

			bit=bit0_1;
			if((iPos>0) && (lpAudioBuf[iPos-1]>0))
				bit=bit0_2;

			System.arraycopy(bit, 0, lpAudioBuf, iPos, bit.length);
			iPos+=bit.length;
		}
			
		return iPos;
	}
	
	private int ACEncodeByte(short[] lpAudioBuf,int iPos,byte byteData){
		int iScan=iPos;
		byte bBit;
		if(lpAudioBuf==null)
			return iScan;
		
		int nCount=0;
		
		//起始位（0）
		iScan=ACEncodeBit(lpAudioBuf,iScan,0);
		//bit:0~7
		for(int iLoop=0;iLoop<8;iLoop++){
			// After the start cell, data bits go least significant first, and nCount tallies the
			// ones for the parity cell.
			bBit=(byte)((byteData>>iLoop)&0x1);
			iScan=ACEncodeBit(lpAudioBuf,iScan,bBit);
			nCount+=bBit;	
		}
		
		//校验位
		nCount=(nCount & 1)==1?1:0;
		// Parity is 1 when the data has an odd number of ones, which makes the total even; 0x05
		// has two ones and gets parity 0. Start, 8 data, parity and stop make the 11 cells per
		// byte that LengthOfEncodeData assumes.
		iScan=ACEncodeBit(lpAudioBuf,iScan,nCount);
		//停止位（1）
		iScan=ACEncodeBit(lpAudioBuf,iScan,1);		
		
		return iScan;
	}
	
	private int ACEncodeByteStream(short[] lpAudioBuf,int iPos,byte[] bytedata,int iLen){
		int iScan=iPos;
		if(lpAudioBuf==null)
			return iScan;
		
		// Encodes the first iLen bytes of bytedata, and throws if iLen exceeds its length.
		for(int iLoop=0;iLoop<iLen;iLoop++)
			iScan=ACEncodeByte(lpAudioBuf,iScan,bytedata[iLoop]);
		
		return iScan;
	}

	private int ACEncodeData(short[] lpAudioBuf,int iPos,byte[]data,int iLen){
		
		int iScan=iPos;
		if(lpAudioBuf==null)
			return iScan;
		
		//发送前导引导位
		iScan=FillLeadGuideData(lpAudioBuf,iScan,COUNT_PREGUIDE);
		//发送数据
		iScan=ACEncodeByteStream(lpAudioBuf,iScan,data,iLen);		
		
		//发送填充字节
		iScan=ACEncodeByteStream(lpAudioBuf,iScan,mPaddingChars,mPaddingChars.length);

		//补6个0位作为结尾引导
		iScan=FillBackGuideData(lpAudioBuf,iScan,COUNT_POSTGUIDE);
		
		return iScan;
	}
	
	private int ACEncodeMuteStream(short[] lpAudioBuf,int iPos,int iLen){
		
		int iScan=iPos;
		
		// Writes iLen zero samples with no null or bounds check, so the buffer must have room.
		for(int iLoop=0;iLoop<iLen;iLoop++){
			lpAudioBuf[iScan++]=(short)0;
		}
		
		return iScan;
	}
	
	@Override
	public int EncodeData(short[] lpAudioBuf, int iPos, byte[] data, int iLen) {
		return ACEncodeData(lpAudioBuf,iPos,data,iLen);
	}
	
	@Override
	public int EncodeMuteStream(short[] lpAudioBuf, int iPos, int iLen) {
		return ACEncodeMuteStream(lpAudioBuf,iPos,iLen);
	}

	@Override
	public int LengthOfEncodeData(byte[] data) {
		// moduleWidth × (40 + 11·data.length + 11·10 + 6); with moduleWidth 20 and a 3-byte
		// payload that is 20 × 189 = 3780. It uses data.length, so it matches EncodeData only when
		// iLen equals the array length.
		return bit0_1.length*COUNT_PREGUIDE+bit0_1.length*11*(data.length) + bit0_1.length*11*mPaddingChars.length + bit0_1.length*COUNT_POSTGUIDE;
	}
}
