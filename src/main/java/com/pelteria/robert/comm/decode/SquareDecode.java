package com.pelteria.robert.comm.decode;

import android.util.Log;

import com.pelteria.robert.comm.setting.CSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the square-wave audio SquareEncode writes: Wave2Cmd turns samples into bits and
 * Bit2Frame bits into bytes.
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
    
    /**
     * Samples below this magnitude count as silence.
     */
    protected static final int QUIET_LEVEL = 0x0800;
    /**
     * Half-cell runs in a row (20 one-cells of the 40 SquareEncode leads with) needed before a
     * whole-cell run is taken as the first start bit.
     */
    protected static final int PREAMBLE_HALVES_MIN = 40;
    
    // Wave2Cmd state, kept across recorded blocks and cleared when first is 1.
    private short[] mWave = new short[0];	// samples from mWavePos on are not demodulated yet
    private int mWavePos = 0;
    private int mLevel = 0;					// sign of the current run, 0 in silence
    private int mRunLength = 0;				// samples since the last level change
    private int mQuietLength = 0;			// silent samples in a row
    private int mPreambleHalves = 0;
    private boolean mHalfCell = false;		// first half of a 1 cell seen
    private boolean mInFrame = false;
    private int mBitCount = 0;
	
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
            	mDecodeError = DecodeError.DECODE_ERROR_BITSTREAM;
            }
            // Cleared on success and on error, so the next frame starts empty.
            frame.clear();
        }else if(result==TRANS_ERROR_NOT_OVER)//数据还未解析完毕
        {
        	mDecodeState = DecodeState.DECODE_DECODING;
        	retval = null;
        }else
        {
        	mDecodeState = DecodeState.DECODE_ERROR;
        	mDecodeError = DecodeError.DECODE_ERROR_WAVE;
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
	 * first, bit 9 for parity (even over the data bits, as SquareEncode writes it), and a 1 stop
	 * bit. Data bits 1,0,1,0,0,0,0,0 give 0x05. p counts the one bits of the current group.
	 */
	public static int Bit2Frame(int[] data,int length,List<Byte> frameData)
    {
        int retval=0;
        int tmpbyte = 0;
        int p=0;
        int rcount=0;
        int fromIndex;
        int[] rd=new int[11];

        // Only whole 11-bit groups are read, e.g. 47 bits give rcount 44, four bytes, and 44 bits
        // stay 44.
        rcount = length-length%11;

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
                     if(rd[i]!=p%2)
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
            p = 0;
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

    /**
     * Demodulates SquareEncode's line code: every cell starts with a level change and a 1 changes
     * again mid-cell, so a run of about half a cell between changes is half of a 1 and a run of
     * about a whole cell is a 0. After at least PREAMBLE_HALVES_MIN half-cell runs in a row (the
     * lead guide of 1 cells) the first whole-cell run is the first start bit; from there every bit
     * goes into command.mCommand. The frame ends at a run that fits no cell or at a cell of
     * silence, the run before the silence still counting, so SquareEncode's 6 closing 0 cells give
     * 11n+6 bits. Samples after the end are kept for the next call.
     * 
     * @return TRANS_SUCCESS with command.mCmdLength set when a frame's bits are complete,
     *         TRANS_ERROR_NOT_OVER when more audio is needed
     */
    private int Wave2Cmd(native_WaveData waveData, int first,
                                       native_Command command,
                                       Algorithm l,int samplePerBit)
    {
        if(first==1)
        {
            mWave = new short[0];
            mWavePos = 0;
            mLevel = 0;
            mRunLength = 0;
            mQuietLength = 0;
            mInFrame = false;
            EndFrame(command);
        }
        int rest = mWave.length-mWavePos;
        short[] wave = new short[rest+waveData.mDataLength];
        System.arraycopy(mWave,mWavePos,wave,0,rest);
        System.arraycopy(waveData.mWaveData,0,wave,rest,waveData.mDataLength);
        mWave = wave;
        mWavePos = 0;

        while(mWavePos < mWave.length)
        {
            int sample = mWave[mWavePos++];
            int level = sample>QUIET_LEVEL ? 1 : (sample<-QUIET_LEVEL ? -1 : 0);
            if(level==0 && mLevel!=0)
            {
                mRunLength++;
                if(++mQuietLength < samplePerBit)
                    continue;
                // A cell of silence: the run ended where the silence began, and so did the frame.
                boolean done = AddRun(mRunLength-mQuietLength,samplePerBit,command);
                mLevel = 0;
                mPreambleHalves = 0;
                if(done || (mInFrame && EndFrame(command)))
                    return TRANS_SUCCESS;
            }
            else if(level!=mLevel)
            {
                boolean done = mLevel!=0 && AddRun(mRunLength,samplePerBit,command);
                mLevel = level;
                mRunLength = 1;
                mQuietLength = 0;
                if(done)
                    return TRANS_SUCCESS;
            }
            else
            {
                mRunLength++;
                mQuietLength = 0;
            }
        }
        return TRANS_ERROR_NOT_OVER;
    }

    /**
     * Takes one run between level changes; true when it completed a frame.
     */
    private boolean AddRun(int run,int samplePerBit,native_Command command)
    {
        boolean half = run>=samplePerBit/4 && run<samplePerBit*3/4;
        boolean whole = run>=samplePerBit*3/4 && run<=samplePerBit*3/2;
        if(!mInFrame)
        {
            if(whole && mPreambleHalves>=PREAMBLE_HALVES_MIN)
            {
                mInFrame = true;
                command.mCommand[mBitCount++] = 0;
            }
            mPreambleHalves = half ? mPreambleHalves+1 : 0;
            return false;
        }
        if(half && !mHalfCell)
        {
            mHalfCell = true;
            return false;
        }
        if(half || (whole && !mHalfCell))
        {
            command.mCommand[mBitCount++] = half ? 1 : 0;
            mHalfCell = false;
            return mBitCount==command.mCommand.length && EndFrame(command);
        }
        // A run that fits no cell, or a whole cell after half of a 1, ends the frame.
        return EndFrame(command);
    }

    /**
     * Ends the frame being read; true, with command.mCmdLength set, when it holds at least one
     * 11-bit group.
     */
    private boolean EndFrame(native_Command command)
    {
        boolean complete = mInFrame && mBitCount>=11;
        if(complete)
            command.mCmdLength = mBitCount;
        mInFrame = false;
        mHalfCell = false;
        mPreambleHalves = 0;
        mBitCount = 0;
        return complete;
    }
}
