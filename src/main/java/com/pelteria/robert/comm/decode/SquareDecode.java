package com.pelteria.robert.comm.decode;

import android.util.Log;

import com.pelteria.robert.comm.setting.CSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes square-wave audio through the native audiocommunication library.
 */
public class SquareDecode extends Decode {
	protected int mFirst;
	protected int mSamplePerBit = 0;
	
	protected native_WaveData mNativeWaveData = null;
	protected int[] mCmdBuffer = new int[10240];
	protected native_Command mNativeCommand = new native_Command(mCmdBuffer, mCmdBuffer.length);
	protected Algorithm mAlgorithm;
	
    public static final int SUCCESS = 0;
    public static final int BIT_LENGTH_ERROR = (-6);
    public static final int BIT_INVAILEDCHAR_ERROR = (-7);
    public static final int BIT_STX_ERROR = (-8);
    public static final int BIT_LRC_ERROR = (-9);
    public static final int BIT_ETX_ERROR = (-10);
    public static final int BIT_INVALID_DATA = (-11);
    
    protected List<Byte> frame;
    
    protected static final int TRANS_SUCCESS = 0;
    protected static final int TRANS_ERROR_NOT_OVER = 1;
    
    
    protected DecodeState mDecodeState;
    protected DecodeError mDecodeError;
    
    static {
    	// A failed load is only printed; Wave2Cmd then throws UnsatisfiedLinkError on its first
    	// call.
    	try { 
    	   System.loadLibrary("audiocommunication"); 
    	} catch (UnsatisfiedLinkError e) { 
    	   e.printStackTrace();
    	}
    }
	
	public SquareDecode() {
		frame = new ArrayList<Byte>();
		mFirst = 1;
		mDecodeState = DecodeState.DECODE_IDLE;
		mDecodeError = DecodeError.DECODE_ERROR_NONE;
	}
	
	@Override
	public synchronized void InitDecoder(CSetting setting)
	{
		mFirst = 1;
		
		// Integer samples per bit, e.g. 44100 Hz / 2205 baud = 20.
		mSamplePerBit = setting.getRecordSampleRate() / setting.getRecordBaudRate();
	}

	@Override
	public synchronized byte[] DecodeDataStream(short[] pSrcBuffer) {
		byte[] retval = null;
		native_WaveData msgdata = new native_WaveData(pSrcBuffer, pSrcBuffer.length);
        // mFirst is 1 on the first call after construction or InitDecoder and 0 afterwards.
        int result = Wave2Cmd(msgdata, mFirst, mNativeCommand, mAlgorithm, mSamplePerBit);
        
        mFirst = 0;
        if(result==0)
        {
            // Reads mCmdLength bits that Wave2Cmd left in the shared mCmdBuffer.
            result = Bit2Frame(mNativeCommand.mCommand,mNativeCommand.mCmdLength,frame);
            if(result == 0){
                retval = new byte[frame.size() ];
                int i = 0;
                for (Byte b : frame) {
                	retval[i++] = b;
				}
                mDecodeState = DecodeState.DECODE_COMPLETE;
            }else{
            	mDecodeState = DecodeState.DECODE_ERROR;
            }
            // Cleared on success and on error, so the next frame starts empty.
            frame.clear();
        }else if(result==TRANS_ERROR_NOT_OVER)//数据还未解析完毕
        {
        	mDecodeState = DecodeState.DECODE_DECODING;
        	retval = null;
        }
        
        // Null while the frame is incomplete or when decoding failed.
        return retval;
	}

	@Override
	public synchronized DecodeState GetCurrentDecodeState() {
		return mDecodeState;
	}

	@Override
	public synchronized DecodeError GetLastDecodeError() {
		return mDecodeError;
	}
	
	public class  native_WaveData
	{
	    public short[]   mWaveData;
	    public int     mDataLength;
	    
	    public native_WaveData (short[] waveData, int dataLength) {
	    	mWaveData = waveData;
	    	mDataLength = dataLength;
	    }
	}

	public class native_Command
	{
	    public int[] mCommand;
	    public int mCmdLength;
	    
	    public native_Command (int[] cmdData,int cmdLength) {
	    	mCommand = cmdData;
	    	// Starts at 0 whatever cmdLength is; Wave2Cmd sets the real count.
	    	mCmdLength = 0;
	    }
	}

	public class Algorithm {
		private String algorithmName;
		private int algorithmId;
		
		
		public String getAlgorithmName() {
			return algorithmName;
		}

		public void setAlgorithmName(String algorithmName) {
			this.algorithmName = algorithmName;
		}

		public int getAlgorithmId() {
			return algorithmId;
		}

		public void setAlgorithmId(int algorithmId) {
			this.algorithmId = algorithmId;
		}

	}
	
	/**
	 * Each byte takes 11 bits: a 0 start bit, eight data bits at positions 1-8 with the lowest bit
	 * first, bit 9 for parity, and a 1 stop bit. Data bits 1,0,1,0,0,0,0,0 give 0x05. p counts one
	 * bits over all groups.
	 */
	public static int Bit2Frame(int[] data,int length,List<Byte> frameData)
    {
        int retval=0;
        int tmpbyte = 0;
        int p=0;
        int rcount=0;
        int fromIndex;
        int[] rd=new int[11];

        if(length%11!=0)
        {
            // Only whole 11-bit groups are read, e.g. 47 bits give rcount 44, four bytes.
            rcount = length-length%11;
        }

        if(rcount==0 || rcount%11!=0)
        {
            retval = BIT_LENGTH_ERROR;
            return retval;
        }

        fromIndex = 0;

        while(fromIndex < rcount)
        {
            System.arraycopy(data,fromIndex,rd,0,11);

            for(int i=0;i<rd.length;i++)
            {
            	 if(i==0 && rd[i]!=0)//STX
                 {
                     retval = BIT_STX_ERROR;
                     break;
                 }else if(i==9)
                 {
                     if(p%2==0 && rd[i]!=0 && p%2==1 && rd[i]!=1)
                     {
                         retval = BIT_LRC_ERROR;
                         break;
                     }
                 }else if(i==10 && rd[i]!=1)
                 {
                     retval = BIT_ETX_ERROR;
                     break;
                 }else
                 {
                     if(rd[i]==1)
                     {
                         p++;
                         tmpbyte |= 0x01<<(i-1);
                     }
                 }
            }

            if(retval!=SUCCESS)
            {
                break;
            }

            // Bytes decoded before a failing group stay in frameData.
            frameData.add((byte)tmpbyte);
            tmpbyte = 0;
            fromIndex += 11;
        }

        if(retval!=SUCCESS)
        {
        	Log.e("FRAMEUTIL", "BIT2FRAME FAILED:" + retval + " " + fromIndex);
        	// A failure in one of the first five groups (fromIndex 0 to 44) is reported as
        	// BIT_INVALID_DATA instead of its specific code.
        	if(fromIndex<50){
        		retval = BIT_INVALID_DATA;
        	}
        }

        return retval;
    }
    private native int Wave2Cmd(native_WaveData waveData, int first,
                                       native_Command command,
                                       Algorithm l,int samplePerBit);
}
