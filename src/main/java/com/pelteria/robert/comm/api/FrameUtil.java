/*
 * Converts CommData messages to and from framed byte lists and bit streams. A frame is STX, a type
 * letter, a 16-bit frame number, a 16-bit length, the data, an XOR LRC and ETX, or ETB for an
 * intermediate piece. PackFrame and UnPackFrame follow the protocol chosen by commProtocol: 0
 * sends one frame with a fixed number; 1 numbers its frames and splits long data, and the receiver
 * queues pieces until the ETX frame. PackBluetoothFrame and UnPackBluetoothFrame handle single
 * frames with numbers kept within 0..255, read from a stream. Frame2Bit and the Bit2Frame
 * overloads wrap each byte in 11 bits. All state is static and shared by every call, so init must
 * run before any packing or unpacking.
 */
package com.pelteria.robert.comm.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Holds only static members, so one set of counters, one flag and one partial-message queue serve
 * every caller in the process.
 */
public class FrameUtil {
	public static final String DEBUG_TAG = "FRAMEUTIL";
	
	public static final int SUCCESS = 0;           // Protocol okay, no error
	/**
	 * Returned by UnPackFrame after it queues a correctly numbered ETB frame; the caller should
	 * pass in the next frame of the same message.
	 */
	public static final int FRAME_NOT_OVER = 1;
	/**
	 * Negative codes mean the frame was rejected. SUCCESS, FRAME_NOT_OVER and FRAME_REPEAT are the
	 * non-negative results that UnPackFrame returns.
	 */
	public static final int FRAME_LENGTH_ERROR = -2;
	public static final int FRAME_STX_ERROR = -1;
	public static final int FRAME_TYPE_ERROR = -3;
	public static final int FRAME_LRC_ERROR = -4;
	public static final int FRAME_ETX_ERROR = -5;
	public static final int FRAME_SUB = 12;
	public static final int FRAME_REPEAT = 11;      // Frame number is repeat
	public static final int FRAME_IGNORE_ERROR = -11;     // Ignore the frame error
	public static final int FRAME_NUMBER_ERROR = -12;				// Wrong FrameNumber
	public static final int FRAME_PROTOCOL_ERROR = -13;
	public static final int FRAME_DATA_ERROR = -14;         // Frame Data Error
	
	/**
	 * Results of the Bit2Frame overloads while checking 11-bit groups; in the int[] overload,
	 * BIT_INVALID_DATA replaces the other codes when the failing group starts before bit 50.
	 */
	public static final int BIT_LENGTH_ERROR = -6;
	public static final int BIT_INVAILEDCHAR_ERROR = -7;
	public static final int BIT_STX_ERROR = -8;
	public static final int BIT_LRC_ERROR = -9;
	public static final int BIT_ETX_ERROR = -10;
	public static final int BIT_INVALID_DATA = -11;
	
	/**
	 * STX opens every frame. ETX closes an only or last frame, and ETB closes an intermediate
	 * frame of a protocol-1 message. None of the three bytes goes into any LRC.
	 */
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final byte ETB = 0x17;
	
	/**
	 * Largest payload per frame when protocol 1 splits data in PackFrame; it must be positive
	 * whenever the data is non-empty.
	 */
	private static int maxFrameSize = 0;
	/**
	 * Both counters are kept as unsigned 0..65535 by their setters. The send number moves in
	 * PackFrame (protocol 1, by 8), in PackBluetoothFrame (by 1, wrapping after 255) and when
	 * UnPackFrame accepts an 'A' or 'P' frame. The receive number becomes one past each accepted
	 * 'D' frame.
	 */
	private static int sendFrameNumber = 0;
	private static int recvFrameNumber = 0;
	/**
	 * 0 selects the single fixed-number frame format and 1 the numbered, split format; any other
	 * value makes PackFrame return null and UnPackFrame return FRAME_PROTOCOL_ERROR.
	 */
	private static byte commProtocol = 0;
	/**
	 * Filled by init and handed to each frame that PackFrame builds.
	 */
	private static final List<Byte> FrameExtensionList = new ArrayList<Byte>();

	/**
	 * ETB frames of the protocol-1 message now being received, in arrival order. UnPackFrame
	 * clears it when an ETX frame completes the message or is a repeat, and protocol-0 PackFrame
	 * clears it for every type except 'A' and 'N'.
	 */
	private static Queue<CommFrame> separateFrameQueue = new LinkedList<CommFrame>();
	/**
	 * Stays true until the first 'D' frame is accepted after resetRecvDataFlag; while it is true a
	 * 'D' frame of any number is accepted and sets the receive counter from its own number.
	 */
	private static boolean bHavnotRecvDataFlag = true;
	
	/**
	 * Number of the first 'D' frame accepted since the last resetRecvDataFlag, which sets it back
	 * to 0.
	 */
	private static int subFrameBeginNum = 0;
	
    /**
     * Parser states of UnPackBluetoothFrame, one per field in wire order; a zero length goes
     * straight from FRAMELENGTH_LO to FRAMELRC.
     */
    private static enum FrameState 
    {
    	STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO,
    	FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }
    
    /**
     * Sets every shared setting at once; the two frame numbers pass through the masking setters,
     * so a negative short is stored as its unsigned value.
     */
    public static void init(int maxFrameSize, short sendFrameNumber, short recvFrameNumber, byte commProtocol) {
    	setMaxFrameSize(maxFrameSize);
    	setSendFrameNumber(sendFrameNumber);
    	setRecvFrameNumber(recvFrameNumber);
    	setCommProtocol(commProtocol);
    	// Clearing first keeps the list at exactly ten entries of value 5, no matter how often
    	// init is called.
    	FrameExtensionList.clear(); 
    	for(int i = 0;i <10 ; i++) {
    		FrameExtensionList.add(new Byte((byte)5));
    	}
    }
    public static void setCommProtocol(byte protocol) {
    	commProtocol = protocol;
    }
    public static byte getCommProtocol() {
    	return commProtocol;
    }
	public static void setMaxFrameSize(int size) {
		maxFrameSize = size;
	}
	public static int getMaxFrameSize() {
		return maxFrameSize;
	}
    
	public static int  getSendFrameNumber() {
		return sendFrameNumber;
	}        

	public static void setSendFrameNumber(short number) {
		// Keeps the unsigned 16-bit value of the short, e.g. (short)-1 is stored as 65535, so
		// comparisons elsewhere work in 0..65535.
		sendFrameNumber = 0xFFFF&number;
	}       
	public static int  getRecvFrameNumber() {
		return recvFrameNumber;
	}        

	private static void setRecvFrameNumber(short number) {
		recvFrameNumber = 0xFFFF&number;
	}  
	
	/**
	 * Call this before a new receive session, so that the next 'D' frame is accepted whatever its
	 * number and resynchronises the receive counter.
	 */
	public static void resetRecvDataFlag() {
		bHavnotRecvDataFlag = true;
		subFrameBeginNum = 0;
	}
	
	/**
	 * Returns true while no 'D' frame has been accepted since the last reset.
	 */
	public static boolean getRecvDataFlag() {
		return bHavnotRecvDataFlag;		
	}

    /**
     * Builds the frames for one message, or returns null for a type or data the chosen protocol
     * refuses. Protocol 0 always gives one frame. Protocol 1 gives as many frames as the data
     * needs in pieces of maxFrameSize. Every frame but the last ends in ETB and carries its own
     * LRC; the last ends in ETX and carries the LRC of the whole message.
     */
    public static List<CommFrame> PackFrame(CommData audiodata) {

    	// Fixed number used by every protocol-0 frame; protocol 1 replaces it with a counter
    	// value.
    	int commFrameNumber = 0x5A5A;
    	byte commFrameType = audiodata.getType();
    	short commFrameLength = 0;
    	byte commFrameLRC = 0;
    	List<CommFrame> multiCommFrame = new ArrayList<CommFrame>();
    	
    	if (getCommProtocol() == 0) {
    		Log.w("FrameUtil", "old protocol");
	    	if (commFrameType == 'D') {
	    		if (audiodata.getData() != null) {
	    			commFrameLength = (short)audiodata.getData().size();
	    		}
	    		
			    Log.d(DEBUG_TAG, "PackFrame Data Length="  + commFrameLength);
	    	}
	    	else if (commFrameType == 'S') {
	    		commFrameLength = 0;
	    		Log.d(DEBUG_TAG, "PackFrame ShutDown");
	    		if (audiodata.getData() != null) {
	    			Log.e(DEBUG_TAG, "Data and type not match");
	    			return null;
	    		}
	    	}
	    	else if (commFrameType == 'C') {
	    		commFrameLength = 0;
	    		Log.d(DEBUG_TAG, "PackFrame Cancel");
	    		if (audiodata.getData() != null) {
	    			Log.e(DEBUG_TAG, "Data and type not match");
	    			return null;
	    		}
	    	}
	    	else if (commFrameType == 'A' || commFrameType == 'N') {
	    		commFrameLength = 0;
	    		Log.d(DEBUG_TAG, "PackFrame Command");
	    		if (audiodata.getData() != null) {
	    			Log.e(DEBUG_TAG, "Data and type not match");
	    			return null;
	    		}
	    	}
	    	else if (commFrameType == 'P') {
	    		if (audiodata.getData() != null) {
	    			commFrameLength = (short)audiodata.getData().size();
	    		}
	    		Log.d(DEBUG_TAG, "PackFrame Paramater Length=" + commFrameLength);
	    	}
	    	
	    	// Any other type starts a new exchange, so partial incoming frames left in the queue
	    	// are dropped.
	    	if (commFrameType != 'A' && commFrameType != 'N') {
	    		Log.e("LRC", "Clear Frame Queue");
	    		separateFrameQueue.clear();
	    	}
	    	CommFrame commFrame = new CommFrame();
	    	commFrame.setSTX(STX);
	    	commFrame.setFrameType(commFrameType);
	    	// Each compound ^= narrows the int result back to a byte. For an 'A' frame: 0x41 ^
	    	// 0x5A ^ 0x5A ^ 0x00 ^ 0x00 = 0x41, because the two equal number bytes cancel.
	    	commFrameLRC ^= commFrameType;
	    	commFrame.setFrameNumber(commFrameNumber);
	    	commFrameLRC ^= ((commFrameNumber>>8)&0xFF);
	    	commFrameLRC ^= (commFrameNumber&0xFF);
	    	commFrame.setFrameLength(commFrameLength);
	    	commFrameLRC ^= ((commFrameLength>>8)&0xFF);
	    	commFrameLRC ^= (commFrameLength&0xFF);
	    	commFrame.setFrameData(audiodata.getData());
	    	if (audiodata.getData() != null) {
		    	for (int i = 0; i < audiodata.getData().size(); i++) {
		    		commFrameLRC ^= audiodata.getData().get(i);
		    	}
	    	}
	    	commFrame.setFrameLRC(commFrameLRC);
	    	commFrame.setETX(ETX);
	    	commFrame.setFrameExtension(FrameExtensionList);
	    	
	    	multiCommFrame.add(commFrame);
    	} else if (getCommProtocol() == 1) {
    		Log.w("FrameUtil", "new protocol");
    		
    		// every new message advances the send frame number by 8
    		commFrameNumber = (short)(getSendFrameNumber() + 8);
    		// Kept apart because commFrameNumber is incremented for each piece, while the
    		// whole-message LRC must use the number of the first piece.
    		int firstFrameNum = commFrameNumber;
    		// The (short) cast wraps the counter: a send number of 65530 plus 8 is 65538, which
    		// casts to 2, and 2 is stored.
    		setSendFrameNumber((short)commFrameNumber);
    		Log.e("LRC", "firstFrameNum = " + firstFrameNum);
	    	
	    	if (commFrameType == 'D') {
	    		if (audiodata.getData() != null) {
	    			commFrameLength = (short)audiodata.getData().size();
	    		}
	    		
			    Log.d(DEBUG_TAG, "PackFrame DATA Length="  + commFrameLength);
	    	}
	    	else if (commFrameType == 'S') {
	    		commFrameLength = 0;
	    		Log.i("LRC", "++ sendFrameNum(S) = " + getSendFrameNumber());
	    		Log.d(DEBUG_TAG, "PackFrame ShutDown");
	    	}
	    	else if (commFrameType == 'C') {
	    		commFrameLength = 0;
	    		Log.i("LRC", "++ sendFrameNum(C) = " + getSendFrameNumber());
	    		Log.d(DEBUG_TAG, "PackFrame Cancel");
	    	}
	    	else if (commFrameType == 'A' || commFrameType == 'N') {
	    		Log.e("LRC", "=============ACK/NAK=============");
	    		commFrameLength = 0;
	    		// ACK and NAK echo the current receive number instead of a new one; the send
	    		// counter has already moved by 8 above even for these types.
	    		commFrameNumber = (short)getRecvFrameNumber();
	    		firstFrameNum = commFrameNumber;
	    		Log.d(DEBUG_TAG, "PackFrame Command");
	    	}
	    	else if (commFrameType == 'P') {
	    		if (audiodata.getData() != null) {
	    			commFrameLength = (short)audiodata.getData().size();
	    		}
	    		Log.d(DEBUG_TAG, "PackFrame Paramater Lenght=" + commFrameLength);
	    	} else {
	    		// Unknown types return null here, after the send counter has already been
	    		// advanced.
	    		return null;
	    	}
	    	
	    	// Bytes still to split. The subList views read from the caller's data list, so that
	    	// list must not change while the frames are in use.
	    	int remainderLen = commFrameLength;
	    	List<Byte> dataList = null;
	    	int start = 0;
	    	int end = 0;
	    	
	    	Log.d(DEBUG_TAG, "before pack data remainderLen:" + remainderLen);
	    	// A do-while so that a message with no data still yields one frame. For 10 bytes and
	    	// maxFrameSize 4 the pieces are 4, 4 and 2 bytes, in frames numbered n, n+1 and n+2.
	    	do {
	    		if (remainderLen > 0) {
	    			// If maxFrameSize is 0 and data remains, each piece is empty and remainderLen
	    			// never drops, so the loop does not end.
	    			if (remainderLen - getMaxFrameSize() >= 0) {
	    				end = start + getMaxFrameSize();
	    				dataList = audiodata.getData().subList(start, end);
	    				start += dataList.size();
	    			} else {
	    				end = start + remainderLen;
	    				dataList = audiodata.getData().subList(start, end);
	    				start += dataList.size();
	    			}
	    			
	    			remainderLen -= dataList.size();
	    		} else {
	    			dataList = null;
	    		}
	    		
		    	Log.d(DEBUG_TAG, "remainder data length:" + remainderLen);
		    	CommFrame commFrame = new CommFrame();
		    	commFrame.setSTX(STX);
		    	commFrame.setFrameType(commFrameType);
		    	commFrame.setFrameNumber(commFrameNumber);
		    	commFrameNumber++;
		    	if (dataList != null){
		    		commFrame.setFrameLength((short)dataList.size());
		    	} else {
		    		commFrame.setFrameLength((short)0);
		    	}
		    	commFrame.setFrameData(dataList);	    	
		    	// Every piece is first marked ETB; the last one is relabelled ETX after the loop.
		    	commFrame.setETX(ETB);
		    	commFrame.setFrameExtension(FrameExtensionList);
		    	
		    	// LRC of this piece alone, over its type, number bytes, length bytes and data. It
		    	// is what UnPackFrame checks for ETB frames.
		    	byte commFrameSubLRC = 0;
		    	Log.d("LRC", "======SUB LRC=====");
		    	commFrameSubLRC ^= commFrame.getFrameType();
		    	Log.d("LRC", "LRC ^ Type:" + commFrameType + " LRC =" + commFrameSubLRC);
		    	commFrameSubLRC ^= (byte)((commFrame.getFrameNumber()>>8)&0xFF);
		    	Log.d("LRC", "LRC ^ Num:" + (byte)((commFrame.getFrameNumber()>>8)&0xFF) + " LRC =" + commFrameSubLRC);
		    	commFrameSubLRC ^= (byte)(commFrame.getFrameNumber()&0xFF);
		    	Log.d("LRC", "LRC ^ Num:" + (byte)(commFrame.getFrameNumber()&0xFF) + " LRC =" + commFrameSubLRC);
		    	commFrameSubLRC ^= (byte)((commFrame.getFrameLength()>>8)&0xFF);
		    	Log.d("LRC", "LRC ^ Type:" + (byte)((commFrame.getFrameLength()>>8)&0xFF) + " LRC =" + commFrameSubLRC);
		    	commFrameSubLRC ^= (byte)(commFrame.getFrameLength()&0xFF);
		    	Log.d("LRC", "LRC ^ Type:" + (byte)(commFrame.getFrameLength()&0xFF) + " LRC =" + commFrameSubLRC);
		    	if (commFrame.getFrameData() != null) {
		    		Log.w("FRAMEUTIL", "commFrame:byteSize = [" + commFrame.getFrameData().size() + "]");
			    	for (int i = 0; i < commFrame.getFrameData().size(); i++) {
			    		commFrameSubLRC ^= commFrame.getFrameData().get(i);
			    	}
		    	}
		    	Log.d("LRC", "LRC = " + commFrameSubLRC);
		    	commFrame.setFrameLRC(commFrameSubLRC);
		    			    	
	    		multiCommFrame.add(commFrame); 
	    	}while(remainderLen > 0);
	    	
	    	// the last frame ends the message and carries the LRC of the whole message
	    	multiCommFrame.get(multiCommFrame.size() - 1).setETX(ETX);
	    	// The whole-message LRC uses the first frame's number and the total length. For a
	    	// one-frame message these equal that frame's own values, so it matches the sub-LRC
	    	// just replaced.
	    	commFrameLRC = 0;
	    	Log.d("LRC", "======LRC=====");
	    	commFrameLRC ^= commFrameType;
	    	Log.d("LRC", "LRC ^ " + commFrameType + " LRC =" + commFrameLRC);
	    	commFrameLRC ^= (byte)((firstFrameNum>>8)&0xFF);
	    	Log.d("LRC", "LRC ^ :" + (byte)((firstFrameNum>>8)&0xFF) + " LRC =" + commFrameLRC);
	    	commFrameLRC ^= (byte)(firstFrameNum&0xFF);
	    	Log.d("LRC", "LRC ^ :" + (byte)(firstFrameNum&0xFF) + " LRC =" + commFrameLRC);
	    	commFrameLRC ^= (byte)((commFrameLength>>8)&0xFF);
	    	Log.d("LRC", "LRC ^ " + (byte)((commFrameLength>>8)&0xFF) + " LRC =" + commFrameLRC);
	    	commFrameLRC ^= (byte)(commFrameLength&0xFF);
	    	Log.d("LRC", "LRC ^ " + (byte)(commFrameLength&0xFF) + " LRC =" + commFrameLRC);
	    	// Reads the data only when commFrameLength is positive, which for 'D' and 'P' implies
	    	// the data list was non-null.
	    	for (int i = 0; i < commFrameLength; i++) {
	    		commFrameLRC ^= audiodata.getData().get(i);
	    	}
	    	Log.d("LRC", "LRC = " + commFrameLRC);
	    	multiCommFrame.get(multiCommFrame.size() - 1).setFrameLRC(commFrameLRC);
    	} else {
    		return null;
    	}
    	
    	return multiCommFrame;
	}
    
    /**
     * Checks one received frame against the shared protocol and counters and, when it is accepted,
     * fills audiodata with its type and data. The return code tells the caller whether the message
     * is complete (SUCCESS), still in progress (FRAME_NOT_OVER), a repeat, or rejected. Under
     * protocol 1 the counters, the queue and the first-data flag change only when a frame is
     * accepted.
     */
    public static int UnPackFrame(List<Byte> packlist, CommData audiodata) {
    	if (getCommProtocol() == 0) {
    	
	        // Protocol 0: one frame per message. The frame number goes into the LRC but is not
	        // checked against any counter.
	        int offset = 0;
	        byte compareLRC = 0;
	        byte calcLRC = 0;
	        byte frameType = 0;
	        int expectFrameLength = 0;
	        short frameLength = 0;
	        if (packlist.size() < 2) {
	            return FRAME_LENGTH_ERROR;
	        }
	        if (STX != packlist.get(offset++)) {
	            return FRAME_STX_ERROR;
	        }
	        
	        //判断帧类型（Paramater、Data、Command、Shutdown、Cancel、Message、None）
	        frameType = packlist.get(offset++);
	        if (('A' == frameType || 'D' == frameType || 'P' == frameType ||  'C' == frameType ||
	            'S' == frameType || 'M' == frameType || 'N' == frameType))
	        {
	            calcLRC ^= frameType;
	        } else {
	            return FRAME_TYPE_ERROR;
	        }
	        
	        // Eight bytes are fixed overhead (STX, type, two number bytes, two length bytes, LRC,
	        // end byte), so a shorter list cannot hold a valid frame. 'M' frames report
	        // FRAME_IGNORE_ERROR instead.
	        if (packlist.size() >= 8) {
	            // frame number: only part of the LRC
	            calcLRC ^= packlist.get(offset++);
	            calcLRC ^= packlist.get(offset++);
	            calcLRC ^= packlist.get(offset);
	            // The Byte unboxes with its sign, but the short cast keeps only the low 16 bits;
	            // bytes 0x01 and 0x02 give length 258.
	            frameLength = (short)((packlist.get(offset++) << 8));
	            calcLRC ^= packlist.get(offset);
	            frameLength |= (short)((packlist.get(offset++)) & 0xFF);
	        } else {
	            if ('M' == frameType) {            
	                return  FRAME_IGNORE_ERROR;
	            }
	            return FRAME_LENGTH_ERROR;
	        }
	        
	        Log.d(DEBUG_TAG, "length" + frameLength);
	        
	        // These types carry no data, so their length field must be 0.
	        if (('A' == frameType) || ('C' == frameType) || 
	            ('S' == frameType) || ('N' == frameType)) {
	            if (frameLength != 0) {
	                if ('M' == frameType) { 
	                    Log.e(DEBUG_TAG, "type is MESSAGE,ignore the error");           
	                    return  FRAME_IGNORE_ERROR;
	                }
	                return FRAME_LENGTH_ERROR;
	            }
	        } else {
	            // Data frames must fill the list exactly: a 10-byte list needs a length field of
	            // 2.
	            if (frameLength != (packlist.size() - 8)) {
	                if ('M' == frameType) {              
	                    Log.e(DEBUG_TAG, "type is MESSAGE,ignore the error");
	                    return  FRAME_IGNORE_ERROR;
	                }
	                Log.d(DEBUG_TAG, "PACKLIST SIZE=" + packlist.size() + "Length=" +frameLength);         
	                return FRAME_LENGTH_ERROR;
	            }
	        }
	        expectFrameLength = frameLength;
	        
	        List<Byte> dataList = new ArrayList<Byte>();
	        // Data bytes go into the LRC and into a fresh list, which becomes the message data.
	        while ((expectFrameLength > 0)) {
	            calcLRC ^= packlist.get(offset);
	            dataList.add(packlist.get(offset++));
	            expectFrameLength--;
	        }
	        //reach 'framelrc position of offset'
	        compareLRC = packlist.get(offset++);
	        
	        if (calcLRC != compareLRC) {
	            if ('M' == frameType) {
	                Log.e(DEBUG_TAG, "type is MESSAGE,ignore the error");
	                return  FRAME_IGNORE_ERROR;
	            }
	            return FRAME_LRC_ERROR;
	        }
	        // Only ETX can end a protocol-0 frame; ETB is refused here.
	        if (ETX != packlist.get(offset++)) {
	            if ('M' == frameType) {
	                Log.e(DEBUG_TAG, "type is MESSAGE,ignore the error");
	                return  FRAME_IGNORE_ERROR;
	            }
	            return FRAME_ETX_ERROR;
	        }
	        // 'D', 'P' and 'M' hand over the data; the command types hand over null.
	        if ('D' == frameType) {
	            Log.d(DEBUG_TAG, "Receive Data");
	            audiodata.setType(frameType);
	            audiodata.setData(dataList);
	        } else if ('C' == frameType) {
	            Log.d(DEBUG_TAG, "Receive Cancel");
	            audiodata.setType(frameType);
	            audiodata.setData(null);
	        } else if ('S' == frameType) {
	            Log.d(DEBUG_TAG, "Receive ShutDown");
	            audiodata.setType(frameType);
	            audiodata.setData(null);
	        } else if('A' == frameType || 'N' == frameType) {
	            Log.d(DEBUG_TAG, "Receive Command or NAK");
	            audiodata.setType(frameType);
	            audiodata.setData(null); 
	        } else if('P' == frameType) {
	            Log.d(DEBUG_TAG, "Receive Paramater");
	            audiodata.setType(frameType);
	            audiodata.setData(dataList);
	        } else if('M' == frameType) {
	            Log.d(DEBUG_TAG, "Receive Message");
	            audiodata.setType(frameType);
	            audiodata.setData(dataList);            
	        } else {
	            audiodata.setType(frameType);
	            audiodata.setData(dataList);
	        }
	        return SUCCESS;
    		
    	} else if (getCommProtocol() == 1) {
    		int frameNumFlag = 0; //bit0:getSendframe++,bit1:getRecvframe++
    		// The counter value to store. It is written back only once the frame is accepted, so a
    		// rejected frame leaves both counters as they were.
    		int frameNum = 0;
    		byte compareLRC = 0;
    		byte frameType = 0;
    		int frameNumber = 0;
    		short frameLength = 0;
    		int offset = 0;
            boolean isRepeatNumber = false;
            boolean isFrameNumberRight = true;
            // Gathers the parsed fields so that the LRC can be recomputed from them and the frame
            // can be queued as it is.
            CommFrame curCommFrame = new CommFrame();
          
	        if (packlist.size() < 2) {
	        	Log.e("WAV2CMD", "Unpack FRAME_LENGTH_ERROR");
	            return FRAME_LENGTH_ERROR;
	        } 
	        if (STX != packlist.get(offset++)) {
	        	Log.e("WAV2CMD", "Unpack FRAME_STX_ERROR");
	            return FRAME_STX_ERROR;
	        } else {
	        	curCommFrame.setSTX(STX);
	        }
	        
	        frameType = packlist.get(offset++);
	        if (('A' == frameType || 'D' == frameType || 'P' == frameType ||  'C' == frameType ||
	        		'S' == frameType || 'M' == frameType || 'N' == frameType)) {
	        	curCommFrame.setFrameType(frameType);
	        } else {
	        	Log.e("WAV2CMD", "Unpack FRAME_TYPE_ERROR");
	            return FRAME_TYPE_ERROR;
	        }
	        
	        if (packlist.size() >= 8) {
	            // Masks give an unsigned 0..65535 number, whatever the sign of the high byte.
	            frameNumber = ((packlist.get(offset++) << 8) & 0xFF00);
	            frameNumber |= ((packlist.get(offset++)) & 0x00FF);

	            Log.e(DEBUG_TAG, "current FrameNumber:" + frameNumber + " expect FrameNumber:" + getRecvFrameNumber());
	            
	            // An ACK is right when it is exactly one past the send number, counting modulo
	            // 65536: send 65535 and frame 0 give (short)(0 - 65535) = 1. A frame equal to the
	            // send number is a repeat.
	            if (('A' == frameType)) {
	            	if ((short)(frameNumber - getSendFrameNumber()) == 1) {
	            		isFrameNumberRight = true;
	            		frameNumFlag |= 1;
	            		frameNum = (short)frameNumber;
	            	} else if ((short)(getSendFrameNumber() - frameNumber) == 0) {
	            		isRepeatNumber = true;
	            		isFrameNumberRight = false;
	            		Log.e(DEBUG_TAG, "COMMAND frame = " + frameNumber + " getSendframe = " + getSendFrameNumber());
	            	} else {
	            		isFrameNumberRight = false;
	            		isRepeatNumber = false;
	            		Log.e(DEBUG_TAG, "COMMAND frame = " + frameNumber + " getSendframe = " + getSendFrameNumber());
	            	}
	            } else if ('D' == frameType) {
            		// For data, the expected number is the receive counter. With recv 100, frame
            		// 100 is accepted and recv becomes 101; frame 100 sent again then gives 101 -
            		// 100 = 1 and is treated as a repeat.
            		if (bHavnotRecvDataFlag) {
	            		isFrameNumberRight = true;
	            		frameNumFlag |= 2;
	            		// The short cast wraps 65535 + 1 to 0, and the setter stores 0.
	            		frameNum = (short)(frameNumber + 1);
            		} else if((short)(frameNumber - getRecvFrameNumber()) == 0) {
	            		isFrameNumberRight = true;
	            		frameNumFlag |= 2;
	            		frameNum = (short)(frameNumber + 1);
	            	} else if ((short)(getRecvFrameNumber() - frameNumber) == 1) {
	            		Log.e(DEBUG_TAG, "frame = " + frameNumber + "getRecvframe = " + getRecvFrameNumber());
	            		isRepeatNumber = true;
	            		isFrameNumberRight = false;
	            	} else {
	            		Log.e(DEBUG_TAG, "frame = " + frameNumber + " getRecvframe = " + getRecvFrameNumber());
	            		isFrameNumberRight = false;
	            		isRepeatNumber = false;
	            	}
            	} else if ('P' == frameType) {
            		isFrameNumberRight = true;
            		frameNumFlag |= 1;
            		frameNum = (short)(getSendFrameNumber() + 1);
            	} else {
            		isFrameNumberRight = true;
            		Log.e(DEBUG_TAG, "frame = " + frameNumber + " getRecvframe = " + getRecvFrameNumber() + " getSendframe = " + getSendFrameNumber());
            	}
	            curCommFrame.setFrameNumber(frameNumber);
		        frameLength = ((short)((packlist.get(offset++)) << 8));
	        	frameLength |= ((short)((packlist.get(offset++)) & 0x00FF));	        	
	        } else {
	            if ('M' == frameType) {            
	            	Log.e("WAV2CMD", "Unpack FRAME_IGNORE_ERROR");
	                return  FRAME_IGNORE_ERROR;
	            }
	        	Log.e("WAV2CMD", "Unpack FRAME_TYPE_ERROR [2]");
	            return FRAME_LENGTH_ERROR;
	        }
	        
	        Log.d(DEBUG_TAG, "length" + frameLength);
	        
	        if (('A' == frameType) || ('C' == frameType) || 
	            ('S' == frameType) || ('N' == frameType)) {
	            if (frameLength != 0) {
	                return 'M' == frameType ? FRAME_IGNORE_ERROR : FRAME_LENGTH_ERROR;
	            }
	        } else {
	            if (frameLength != (packlist.size() - 8)) {
	                Log.d(DEBUG_TAG, "PACKLIST SIZE=" + packlist.size() + "Length=" +frameLength);         
	                return 'M' == frameType ? FRAME_IGNORE_ERROR : FRAME_LENGTH_ERROR;
	            }
	        }
	        // Stored before the copy loop, which counts frameLength down to 0; the LRC checks
	        // below read the original length from curCommFrame.
	        curCommFrame.setFrameLength(frameLength);
	        
	        List<Byte> dataList = new ArrayList<Byte>();
	        while ((frameLength > 0)) {
	            dataList.add(packlist.get(offset++));
	            frameLength--;
	        }
	        curCommFrame.setFrameData(dataList);
	        //reach 'framelrc position of offset'
	        compareLRC = packlist.get(offset++);
	        curCommFrame.setFrameLRC(compareLRC);
	        
	        // Protocol 1 accepts ETB for an intermediate frame and ETX for the last frame.
	        if (ETB != packlist.get(offset) && ETX != packlist.get(offset)) {
	            return 'M' == frameType ? FRAME_IGNORE_ERROR : FRAME_ETX_ERROR;
	        }
	        
	        curCommFrame.setETX(packlist.get(offset));
	        Log.d("LRC", "^^^^^^^recv data^^^^^^");
	        if (ETB == packlist.get(offset)) {
	        	// intermediate frame: check its own LRC and queue it
	        	Log.d(DEBUG_TAG, "Recv Frame ETB");
	        	// An intermediate frame carries its own LRC. A mismatch returns FRAME_LRC_ERROR
	        	// even for 'M'.
	        	byte calcLRC = 0;
	        	List<Byte> eTBData = curCommFrame.getFrameData();
	        	
		        calcLRC ^= curCommFrame.getFrameType();
		    	calcLRC ^= (byte)((curCommFrame.getFrameNumber()>>8)&0xFF);
		    	calcLRC ^= (byte)(curCommFrame.getFrameNumber()&0xFF);
		    	calcLRC ^= (byte)((curCommFrame.getFrameLength()>>8)&0xFF);
		    	calcLRC ^= (byte)(curCommFrame.getFrameLength()&0xFF);
		    	for (int i = 0; i < eTBData.size(); i++) {
		    		calcLRC ^= eTBData.get(i);
		    	}
		    	if (calcLRC != curCommFrame.getFrameLRC()) {
		        	Log.e("LRC", "ETB LRC WRONG " + curCommFrame.getFrameType() + " LRC=" + calcLRC + ":" + curCommFrame.getFrameLRC());
		            return FRAME_LRC_ERROR;
		        }
	            Log.d("LRC", "ETB LRC OK" + curCommFrame.getFrameType() + " LRC=" + calcLRC);
	            // Set before the number check, so the caller sees the piece as intermediate even
	            // when a repeat or number error is returned.
	            audiodata.setFrameOver(false);
	        
		    	// A badly numbered piece is not queued and changes no counter.
		    	if (isFrameNumberRight == false) {
		    		if (isRepeatNumber) {
		    			return FRAME_REPEAT;
		    		}
		    		Log.e(DEBUG_TAG, "FrameNumber is Wrong");
		    		return FRAME_NUMBER_ERROR;
	        	}
	        	
	        	Log.e("LRC", "ETB Add queue");
	        	// Queued for the later ETX frame; audiodata also gets this piece alone, with its
	        	// number.
	        	separateFrameQueue.offer(curCommFrame);
	        	audiodata.setType(curCommFrame.getFrameType());
	            audiodata.setData(curCommFrame.getFrameData());
	            audiodata.setFrameNum(curCommFrame.getFrameNumber());
	            
	            Log.e(DEBUG_TAG, "ETB \u59dd\uff47\u2018");
	            
	            // Counters advance per accepted piece, so the next piece's number is checked
	            // against the new value.
	            if ((frameNumFlag & 1) == 1) {
	            	setSendFrameNumber((short)frameNum);
	            	Log.e(DEBUG_TAG, "getSendFrameNumber = " + getSendFrameNumber());
        		}

        		if ((frameNumFlag & 2) == 2) {
        			setRecvFrameNumber((short)frameNum);		
        			Log.e(DEBUG_TAG, "\u93ba\u30e6\u6579\u752f\u0443\u5f7f\u93c7\u5b58\u67ca = " + getRecvFrameNumber());
        		}

        		// Only the first accepted 'D' after a reset clears the flag; later data frames go
        		// through the number checks.
        		if ('D' == frameType && bHavnotRecvDataFlag) {
        			bHavnotRecvDataFlag = false;
        			subFrameBeginNum = (short)frameNumber;
            		Log.e(DEBUG_TAG, "\u95b2\u5d87\u7586\u68e3\u6827\u629a  = " + subFrameBeginNum);
        		}
	            
	            return FRAME_NOT_OVER;
	        } else {
	        	Log.d(DEBUG_TAG, "Recv Frame ETX");
	        	// ETX: the message is complete if this frame's number is right; otherwise control
	        	// falls through to the single-frame check below.
	        	audiodata.setFrameOver(true);
	        	
	        	if (isFrameNumberRight) {
	        		// last frame: join the queued frames and check the LRC of the whole message
		        	List<Byte> allFrameData = new ArrayList<Byte>();
		        	// Set to false once the LRC has been seeded from the first queued frame of
		        	// this type.
		        	boolean firstFrame = true;
		        	byte calcLRC = 0;
		        	Log.e("LRC", "ETB num = " + separateFrameQueue.size());
		        	// Queued frames of another type are skipped and are neither joined nor used to
		        	// seed the LRC.
		        	for (CommFrame tmpCommFrame : separateFrameQueue) {
		            	if (tmpCommFrame.getFrameData() != null) {
		            		if (tmpCommFrame.getFrameType() != curCommFrame.getFrameType()) {
		            			Log.e("LRC", "curframeType =" + curCommFrame.getFrameType() + " tmpframeType = " + tmpCommFrame.getFrameType());
		            			continue;
		            		}
		            		allFrameData.addAll(tmpCommFrame.getFrameData());
		            	}
		            	// The seed uses the first piece's type and number, the same firstFrameNum
		            	// that PackFrame used for the whole-message LRC.
		            	if (firstFrame) {
		            		firstFrame = false;
		            		calcLRC ^= tmpCommFrame.getFrameType();
					    	calcLRC ^= (byte)((tmpCommFrame.getFrameNumber()>>8)&0xFF);
					    	calcLRC ^= (byte)(tmpCommFrame.getFrameNumber()&0xFF);
		            	}
		            }
		        	if (curCommFrame.getFrameData() != null) {
		        		allFrameData.addAll(curCommFrame.getFrameData());
		        	}
		        	// Empty queue: a one-frame message, so this frame supplies the seed.
		        	if (firstFrame) {
			        	calcLRC ^= curCommFrame.getFrameType();
				    	calcLRC ^= (byte)((curCommFrame.getFrameNumber()>>8)&0xFF);
				    	calcLRC ^= (byte)(curCommFrame.getFrameNumber()&0xFF);
		        	}
		        	// The total joined length replaces the per-frame length, as in PackFrame's
		        	// final LRC.
		        	calcLRC ^= (byte)((allFrameData.size()>>8)&0xFF);
		        	calcLRC ^= (byte)((allFrameData.size()&0xFF));
		        	Log.e(DEBUG_TAG, "All Frame Size" + allFrameData.size());
		        	
		        	for (int i = 0; i < allFrameData.size(); i++) {
		        		calcLRC ^= allFrameData.get(i);
		        	}
		        	
		        	Log.d(DEBUG_TAG, "calcLRC:" + calcLRC + " compareLRC:" + compareLRC);     
		        	// On a match the queue is emptied and audiodata gets the joined data; unlike
		        	// the ETB path, no frame number is set on it.
		        	if (calcLRC == compareLRC) { 			
		    			Log.e("LRC", "Clear Frame Queue");
		    			Log.e(DEBUG_TAG, "ETX \u59dd\uff47\u2018");
		    			separateFrameQueue.clear();
		    			audiodata.setType(curCommFrame.getFrameType());
		    			audiodata.setData(allFrameData);
		        		
		    			if ((frameNumFlag & 1) == 1) {
			            	setSendFrameNumber((short)frameNum);
			            	Log.e(DEBUG_TAG, "ETX getSendFrameNumber = " + getSendFrameNumber());
		        		}

		        		if ((frameNumFlag & 2) == 2) {
		        			setRecvFrameNumber((short)frameNum);		
		        			Log.e(DEBUG_TAG, "ETX getRecvFrameNumber = " + getRecvFrameNumber());
		        		}

		        		if ('D' == frameType && bHavnotRecvDataFlag) {
		        			bHavnotRecvDataFlag = false;
		        			subFrameBeginNum = (short)frameNumber;
		            		Log.e(DEBUG_TAG, "subFrameBeginNum = " + subFrameBeginNum);
		        		}
		        		Log.d("LRC", "ETX LRC OK " + curCommFrame.getFrameType() + " LRC = " + calcLRC);
		            	return SUCCESS;
		        	} else {
		        		Log.e("LRC", "ETX LRC WRONG " + curCommFrame.getFrameType());
		        		// On a mismatch the queue is kept, so earlier pieces stay queued.
		        		return 'M' == frameType ? FRAME_IGNORE_ERROR : FRAME_LRC_ERROR;
		        	}
	        	}
	        } 
	        
	        Log.e(DEBUG_TAG, "FrameNumber is Wrong");
	        // Reached only by an ETX frame whose number was not accepted. Here the frame's LRC is
	        // recomputed from its own fields alone.
	        byte calcLRC = 0;
	        calcLRC ^= curCommFrame.getFrameType();
	        calcLRC ^= (byte)((curCommFrame.getFrameNumber()>>8)&0xFF);
	        calcLRC ^= (byte)(curCommFrame.getFrameNumber()&0xFF);
	        calcLRC ^= (byte)((curCommFrame.getFrameLength()>>8)&0xFF);
	        calcLRC ^= (byte)(curCommFrame.getFrameLength()&0xFF);
	        
	        if (curCommFrame.getFrameData() != null) {
		    	for (int i = 0; i < curCommFrame.getFrameData().size(); i++) {
		    		calcLRC ^= curCommFrame.getFrameData().get(i);
		    	}
	    	}
        	if (calcLRC == compareLRC) { 	
        		int result;
        		// A repeat is reported, but its data still replaces audiodata and the queue is
        		// emptied below.
        		if (isRepeatNumber) {
        			result = FRAME_REPEAT;
        		} else if (!isFrameNumberRight) {
        			// Neither expected nor a repeat: refused as an intermediate frame is.
        			return FRAME_NUMBER_ERROR;
        		} else {
        			Log.e(DEBUG_TAG, "ETX SUCCESS");
        			if ((frameNumFlag & 1) == 1) {
    	            	setSendFrameNumber((short)frameNum);
    	            	Log.e(DEBUG_TAG, "getSendFrameNumber = " + getSendFrameNumber());
            		}

            		if ((frameNumFlag & 2) == 2) {
            			setRecvFrameNumber((short)frameNum);		
            			Log.e(DEBUG_TAG, "getRecvFrameNumber = " + getRecvFrameNumber());
            		}

            		if ('D' == frameType && bHavnotRecvDataFlag) {
            			bHavnotRecvDataFlag = false;
            			subFrameBeginNum = (short)frameNumber;
                		Log.e(DEBUG_TAG, "subFrameBeginNum = " + subFrameBeginNum);
            		}
            		result = SUCCESS;
        		}         		
     	        Log.d("LRC", " - ETX LRC OK " + curCommFrame.getFrameType() + " LRC = " + calcLRC);	        	
	        	// Reached for a repeat: earlier queued pieces are dropped.
	        	Log.e("LRC", "Clear Frame Queue");
		    	separateFrameQueue.clear();
		    	audiodata.setType(curCommFrame.getFrameType());
		    	audiodata.setData(curCommFrame.getFrameData());
		    	audiodata.setFrameNum(curCommFrame.getFrameNumber());
	        	return result;
        	}
        	
        	Log.e("LRC", " - ETX LRC FAIL " + curCommFrame.getFrameType());
        	return 'M' == frameType ? FRAME_IGNORE_ERROR : FRAME_LRC_ERROR;
    	} else {
    		// Any other commProtocol value.
    		return FRAME_PROTOCOL_ERROR;
    	}
    }
    
    /**
     * Builds one ETX-ended frame numbered with the current send counter, or returns null for a
     * type other than 'D', 'S', 'C', 'A' or 'P'. The counter is then moved on.
     */
    public static CommFrame PackBluetoothFrame(CommData commdata) {
    	
    	short commFrameLength = 0;
    	byte commFrameType = commdata.getType();
    	byte commFrameLRC = 0;
    	
    	if (commFrameType == 'D') {
    		if (commdata.getData() != null) {
    			commFrameLength = (short)commdata.getData().size();
    		}
    		
		    Log.d(DEBUG_TAG, "PackFrame DATA Length="  + commFrameLength);
    	}
    	else if (commFrameType == 'S') {
    		commFrameLength = 0;
    		Log.d(DEBUG_TAG, "PackFrame ShutDown");
    	}
    	else if (commFrameType == 'C') {
    		commFrameLength = 0;
    		Log.d(DEBUG_TAG, "PackFrame Cancel");
    	}
    	else if (commFrameType == 'A') {
    		commFrameLength = 0;
    		Log.d(DEBUG_TAG, "PackFrame Command");
    	}
    	else if (commFrameType == 'P') {
    		if (commdata.getData() != null) {
    			commFrameLength = (short)commdata.getData().size();
    		}
    		Log.d(DEBUG_TAG, "PackFrame Paramater Lenght=" + commFrameLength);
    	} else {
    		return null;
    	}
    	
    	// The LRC is taken over the type, the two number bytes, the two length bytes and then
    	// commFrameLength data bytes; for 'S', 'C' and 'A' that is no data bytes.
    	commFrameLRC ^= commFrameType;
    	commFrameLRC ^= ((getSendFrameNumber()>>8)&0xFF);
    	commFrameLRC ^= (getSendFrameNumber()&0xFF);
    	commFrameLRC ^= ((commFrameLength>>8)&0xFF);
    	commFrameLRC ^= (commFrameLength&0xFF);
    	for (int i = 0; i < commFrameLength; i++) {
    		commFrameLRC ^= commdata.getData().get(i);
    	}
    	
    	CommFrame commFrame = new CommFrame();
    	commFrame.setSTX(STX);
    	commFrame.setFrameType(commFrameType);
    	commFrame.setFrameNumber(getSendFrameNumber());
    	if (commdata.getData() != null) {
    		commFrame.setFrameLength((short)commdata.getData().size());
    	} else {
    		commFrame.setFrameLength((short)0);
    	}
    	commFrame.setFrameData(commdata.getData());
    	commFrame.setFrameLRC(commFrameLRC);
    	commFrame.setETX(ETX);
    	// Unlike PackFrame, these frames get no extension list.
    	commFrame.setFrameExtension(null);
    	// Counts from 255 back to 0, keeping numbers within the 0..255 range that
    	// UnPackBluetoothFrame accepts.
    	short frameNumber =  (short)getSendFrameNumber();
    	frameNumber++;
    	if (frameNumber > 255) {
			setSendFrameNumber((short) 0);
		} else {
			setSendFrameNumber(frameNumber);
		}    	
    	return commFrame;
    }
    
    /**
     * Reads bytes from the stream until one complete frame is parsed, and returns its type and
     * data. It throws FrameParseException with one of the FRAME_ codes on the first bad field, and
     * TimeoutException once timeout milliseconds have passed.
     */
    public static CommData UnPackBluetoothFrame(InputStream inStream, long timeout)
    throws FrameParseException, TimeoutException, IOException 
    {
        int availableCount = 0;
        ArrayList<Byte> dataList = new ArrayList<Byte>();        
        // Parser state, LRC and partial data live outside the read loop, so a frame split over
        // several reads is carried on across them.
        FrameState curUnpackState = FrameState.STX;
        CommFrame commFrame = new CommFrame();
        byte calcLRC = 0;
        short frameLength = 0;
        short frameNumber = 0;
        long startTime = System.currentTimeMillis();
        
        try
        {

	        while (true)
	        {
	        	availableCount = inStream.available();
	        	
	        	// Elapsed time is counted from entry to the method, not per byte; a read already
	        	// blocking is not cut short by this check.
	        	if ((System.currentTimeMillis() - startTime) > timeout)
	        	{
	        		throw new TimeoutException("Unpack frame timeout");
	        	}
	        	
	        	if (availableCount > 0)
	        	{
			        // Sized to what available() reports; count below is what read actually
			        // returned.
			        byte[] buffer = new byte[availableCount];
			        //This method blocks until at least one byte of input is available.
			        int count = inStream.read(buffer);
			        
			        int offset = 0;
			        // One byte per pass; each state consumes one byte, except FRAMEDATA, which
			        // stays until the length is reached.
			        while (count > 0) {			        	
			            switch (curUnpackState) {
			                case STX: {
			                	Log.d(DEBUG_TAG, "STX");
			                	if (STX != buffer[offset] ) {
	                       		 	FrameParseException e = new FrameParseException("STX is wrong!");
	                       		 	e.setErrorType(FRAME_STX_ERROR);
			         		 	    throw e;
			                	}
			                	commFrame.setSTX(buffer[offset]);
			                	curUnpackState = FrameState.FRAMETYPE;
			                	break;
			                } case FRAMETYPE: {
			                	Log.d(DEBUG_TAG, "FRAMETYPE");
			                	// Unlike UnPackFrame, 'N' is not an accepted type here.
			                	if (('P' != buffer[offset]) && ('S' != buffer[offset]) && ('A' != buffer[offset]) &&
			                		('M' != buffer[offset]) && ('D' != buffer[offset]) && ('C' != buffer[offset]))
			    	            {
	                       		 	FrameParseException e = new FrameParseException("FrameType is wrong!");
	                       		 	e.setErrorType(FRAME_TYPE_ERROR);
			         		 	    throw e;
			    	            }
			        	        calcLRC ^= buffer[offset];
			                	commFrame.setFrameType(buffer[offset]);
			                	curUnpackState = FrameState.FRAMENUMBER_HI;
			                	break;
			                } case FRAMENUMBER_HI: {
			                	Log.d(DEBUG_TAG, "FRAMENUMBER_HI");
			                	calcLRC ^= buffer[offset];
			        	        // Sign-extended shift cast to short; a high byte of 0x01 or above,
			        	        // or one with the top bit set, puts the number outside 0..255 and
			        	        // is refused below.
			        	        frameNumber = ((short)(buffer[offset] << 8));

			        	        curUnpackState = FrameState.FRAMENUMBER_LO;
			                	break;
			                } case FRAMENUMBER_LO: {
			                	Log.d(DEBUG_TAG, "FRAMENUMBER_LO");
			                	frameNumber |= ((short)(buffer[offset] & 0x00FF));
			                
			        	        // Only 0..255 is valid, the range that PackBluetoothFrame
			        	        // produces.
			        	        if ((frameNumber < 0) || (frameNumber > 255)) {
	                       		 	FrameParseException e = new FrameParseException("FrameNumber is wrong!");
	                       		 	e.setErrorType(FRAME_NUMBER_ERROR);
			         		 	    throw e;
			        	        }
			        	        
			        	        calcLRC ^= buffer[offset];
			        	        commFrame.setFrameNumber(frameNumber);
			                	curUnpackState = FrameState.FRAMELENGTH_HI;
			                	break;
			                } case FRAMELENGTH_HI: {
			                	Log.d(DEBUG_TAG, "FRAMELENGTH_HI");
			                	calcLRC ^= buffer[offset];
			                 	frameLength = ((short)(buffer[offset] << 8));
			                	curUnpackState = FrameState.FRAMELENGTH_LO;
			                	break;
			                } case FRAMELENGTH_LO: {
			                	Log.d(DEBUG_TAG, "FRAMELENGTH_LO");
			                	frameLength |= ((short)(buffer[offset] & 0x00FF));
			                	// Lengths above 2048 are refused before any data is read.
			                	if ((frameLength < 0) || (frameLength > 2048)) {
	                       		 	FrameParseException e = new FrameParseException("FrameLength is wrong!");
	                       		 	e.setErrorType(FRAME_LENGTH_ERROR);
			         		 	    throw e;
			        	        }
			                	
			                    calcLRC ^= buffer[offset];
			                    commFrame.setFrameLength(frameLength);
			                    // A frame without data goes on to its LRC byte.
			                    curUnpackState = frameLength == 0 ? FrameState.FRAMELRC : FrameState.FRAMEDATA;
			                	break;
			                } case FRAMEDATA: {
			                    // The frame's data becomes the data of the returned CommData once
			                    // the list reaches frameLength.
			                    if (dataList.size() < frameLength) {
			                        calcLRC ^= buffer[offset];
			                        dataList.add(buffer[offset]);
			                    }
			                    if (dataList.size() == frameLength) {
			                    	Log.d(DEBUG_TAG, "FRAMEDATA");
			                    	commFrame.setFrameData(dataList);
			                        curUnpackState = FrameState.FRAMELRC;		                        
			                    }
			                	break;
			                } case FRAMELRC: {
			                	Log.d(DEBUG_TAG, "FRAMELRC");
			                    byte compareLRC = buffer[offset];
			                    Log.e(DEBUG_TAG, "offset:" + offset);
			                    // The LRC covers the type, number, length and data bytes, as in
			                    // PackBluetoothFrame.
			                    if (calcLRC != compareLRC) {
	                       		 	FrameParseException e = new FrameParseException("FrameLRC is wrong! calcLRC:" + calcLRC + " compareLRC:" + compareLRC);
	                       		 	e.setErrorType(FRAME_LRC_ERROR);
			         		 	    throw e;
			                    }
			                    commFrame.setFrameLRC(compareLRC);
			                	curUnpackState = FrameState.FRAMEETX;	
			                	
			                	break;
			                } case FRAMEETX: {
			                	Log.d(DEBUG_TAG, "FRAMEETX");
			                	if (ETX != buffer[offset]) {
	                       		 	FrameParseException e = new FrameParseException("ETX is wrong!");
	                       		 	e.setErrorType(FRAME_ETX_ERROR);
			         		 	    throw e;
			                    }
			                    commFrame.setETX(buffer[offset]);		        					
	                    		// Returns at once; any bytes left in this buffer after ETX are not
	                    		// kept.
	                    		return new CommData(commFrame.getFrameType(), commFrame.getFrameData());
			                }		                
			            }
			            offset++;
			            count--;
	        		}
	        	}
	        }
        }
        catch (IOException e) {  
        	Log.e(DEBUG_TAG, "IOException");
        	throw e;
        }
    }
    
    /**
     * Spreads each byte over 11 bits at index i*11: a 0 start bit, eight data bits with the lowest
     * bit first, a parity bit, and a 1 stop bit. Byte 0x03 becomes 0,1,1,0,0,0,0,0,0,0,1.
     */
    public static BitSet Frame2Bit(List<Byte> frameData)
    {
        BitSet commandBitSet = new BitSet();
        
        Byte commandByte = new Byte((byte)0);
        int bitIndex = 0;
        int p0s = 0;
        for (int i = 0; i < frameData.size(); i++)
        {
        	// start bit, 0
        	commandByte = frameData.get(i);
        	commandBitSet.set(bitIndex, false);	//start bit                	
        	
			for (int j = 0; j < 8; j++) { // 8 data bit
				bitIndex++;
        		// Bit j of the byte goes to position j+1 of its group; for a negative byte, the
        		// sign-extended int still tests bit 7 correctly.
        		if ((((1 << j) & commandByte)) != 0) { //1 left shift n bit
        			commandBitSet.set(bitIndex, true);
        			p0s++;
        		} else {
        			commandBitSet.set(bitIndex, false);
        		}
			}
			bitIndex++;
			if ((p0s % 2) == 0) { // even count of ones gives parity 0, odd gives parity 1
				commandBitSet.set(bitIndex, false);	//parity bit
			} else {
				commandBitSet.set(bitIndex, true);	//parity bit
			}
			// The count of ones is reset for each byte, so parity covers one byte only.
			p0s = 0;
			bitIndex++;
			// The stop bit is always set, so the BitSet's length() is exactly 11 times the byte
			// count.
			commandBitSet.set(bitIndex, true);
			bitIndex++;
		}
        return commandBitSet;
    }
    
    /**
     * Turns an array of 0/1 ints back into bytes, 11 entries per byte, as Frame2Bit lays them out,
     * and appends each good byte to frameData. Returns 0 on success or a BIT_ code; bytes decoded
     * before a failure stay in frameData.
     */
    public static int Bit2Frame(int data[], int length, List<Byte> frameData)
    {
    	byte OriginalFrameByte = 0x00;
    	int temp_offset;
    	int p0s = 0;
    	int offset = 0;
    	int byteLength = 11;
    	int expectLength = 0;
    	int status = 0;
    	int bitIndex = 0;
    	int[] input_data = new int[byteLength];
    	
    	// Trailing entries that do not make a whole group are dropped: a length of 25 becomes 22,
    	// two bytes.
    	if ((length % byteLength) != 0) {
    		length = length - (length % byteLength);
    	}
        // After the trimming, only a length of 0 fails here, as with a length below 11.
        if (length == 0 || (length % byteLength) != 0) {
        	return BIT_LENGTH_ERROR;
        }
        
        expectLength = length;
        while (expectLength > 0) {
        	// temp_offset moves past the group, but offset takes it only after the group decodes,
        	// so on failure offset is the start of the bad group.
        	temp_offset = offset;
			System.arraycopy(data, temp_offset, input_data, 0, byteLength);
			temp_offset += byteLength;
			
			for (bitIndex = 0; bitIndex < input_data.length; bitIndex++) {
				if (bitIndex == 0) { //Start Bit
					if (input_data[bitIndex] == 0) {
						
					} else {
						status = BIT_STX_ERROR;
						break;
					}
				} else if (bitIndex == 9) { //parity bit
					// The parity entry must equal the count of ones among the eight data entries
					// before it, modulo 2.
					if (input_data[bitIndex] != p0s % 2) {
						status = BIT_LRC_ERROR;
						break;
					}
				} else if (bitIndex == 10) { //STOP BIT
					if (input_data[bitIndex] == 1) {
						
					} else {
						status = BIT_ETX_ERROR;
						break;
					}
				} else { //DATA BIT
					// Only the value 1 sets a data bit; any other value counts as 0.
					if (input_data[bitIndex] == 1) {
						p0s++;
						OriginalFrameByte |= (1 << (bitIndex - 1));
					} else {
						
					}
				}
			}
			// Decoding stops at the first bad group; earlier bytes stay in frameData.
			if (status != 0) {
				break;
			}
			frameData.add(OriginalFrameByte);
			OriginalFrameByte = 0x00;
			offset = temp_offset;
			expectLength -= byteLength;
			p0s = 0;
        }
        if (status != 0) {
        	Log.e(DEBUG_TAG, "BIT2FRAME FAILED:" + status + " " + offset);
        }
        if (status != 0 && offset < 50) { // errors within the first bits are reported as invalid data
        	// Groups start at 0, 11, 22, 33 and 44, so a failure in any of the first five groups
        	// becomes BIT_INVALID_DATA. A failure in the sixth group, at offset 55, keeps its
        	// specific code.
        	status = BIT_INVALID_DATA;
        }
    	return status;
    }
    
    /**
     * Same decoding as the int[] overload, for a string of '0' and '1' characters. The first bad
     * group returns its own BIT_ code at once, with no BIT_INVALID_DATA remapping; bytes appended
     * before it stay in frameData.
     */
    public static int Bit2Frame(String to_decode, List<Byte> frameData)
    {
    	int length = 0;
    	
        length = to_decode.length();
        // Trailing characters beyond a whole number of 11-bit groups are cut off, so 23 characters
        // become 22.
        if ((length % 11) != 0)
        {
        	length = length - (length % 11);
            to_decode = to_decode.substring(0, length);
        }
        length = to_decode.length();
        if (length == 0 || (length % 11) != 0)
        {
            return BIT_LENGTH_ERROR;
        }
        
        BitSet toDecodeBitSet = new BitSet();
        // Any character other than '0' or '1' stops the whole decode before any byte is added.
        for (int i = 0; i < to_decode.length(); i++)
        {
            if (to_decode.charAt(i) == '1')
                toDecodeBitSet.set(i, true);
            else if (to_decode.charAt(i) == '0')
                toDecodeBitSet.set(i, false);
            else
                return BIT_INVAILEDCHAR_ERROR;
        }
        // decode 11 bits per byte
        int offset = 0;
        while (offset < to_decode.length()) {
            // The group is copied into a new BitSet indexed 0..10.
            BitSet oBs = toDecodeBitSet.get(offset, offset + 11);
        	byte OriginalFrameByte = 0x00;
        	int p0s = 0;
        	int bitIndex = 0;
            // oBs.length() is one past the highest set bit, so the loop covers all 11 positions
            // when the stop bit is set.
            for (bitIndex = 0; bitIndex < oBs.length(); bitIndex++)
            {
                if (bitIndex == 0) { //Start Bit
                    if (oBs.get(bitIndex))
                        return BIT_STX_ERROR;
                } else if (bitIndex == 9) { //parity bit
                    // Parity must be set exactly when the count of ones among the data bits is
                    // odd.
                    if (oBs.get(bitIndex) != (p0s % 2 == 1))
                        return BIT_LRC_ERROR;
                } else if (bitIndex == 10) { //STOP BIT
                    if (!oBs.get(bitIndex))
                        return BIT_ETX_ERROR;
                } else { //DATA BIT
                    if (oBs.get(bitIndex))
                    {
                        p0s++;
                        OriginalFrameByte |= 1 << (bitIndex - 1);
                    }
                }
            }
            // The byte is added only after all its checks have passed.
            frameData.add(OriginalFrameByte);
            offset += 11;
            OriginalFrameByte = 0x00;
            p0s = 0;
            oBs.clear();
        }
        
    	// 0 equals SUCCESS.
    	return 0;
    }
}
