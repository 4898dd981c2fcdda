/*
 * Builds and parses one link frame: STX, type, big-endian frame number, big-endian data length,
 * data, LRC, then ETX for a last frame or ETB when more follow. The data-taking constructor
 * serializes through createCommPack into packData. The byte-array constructor runs
 * analyseCommData, which fills the fields and stores a status code for GetLastError. The LRC is
 * the XOR of every byte from type through data, so the XOR from type through LRC is zero. Setters
 * change fields only; rePackData rebuilds packData from them.
 */
package com.pelteria.robert.comm.link;

public class CommPackage {
	
	/**
	 * Frame status codes: 0 means success and every failure is negative.
	 */
	public static final int FRAME_SUCCESS = 0;//帧正确
	public static final int FRAME_STX_ERROR = -1;//开始字节错误
	public static final int FRAME_LENGTH_ERROR = -2;//帧长度错误
	public static final int FRAME_TYPE_ERROR = -3;//帧包类型错误
	public static final int FRAME_LRC_ERROR = -4;//LRC校验错误
	public static final int FRAME_ETX_ERROR = -5;//帧结尾错误
	public static final int FRAME_IGNORE_ERROR = -6;//帧时间差距过大
	public static final int FRAME_NUMBER_ERROR = -7;//帧序号错误
	public static final int FRAME_PROTOCOL_ERROR = -8;//协议错误
	public static final int FRAME_DATA_ERROR = -9;//数据错误
	public static final int FRAME_NOT_OVER = -10;//帧还没传完
	public static final int FRAME_REPEAT = -11;//帧重复收到
	
	/**
	 * Bit-level codes reuse values of frame codes (-6 is both BIT_LENGTH_ERROR and
	 * FRAME_IGNORE_ERROR), so a code means something only together with the layer that returned
	 * it.
	 */
	public static final int BIT_LENGTH_ERROR = -6;//位长度错误
	public static final int BIT_STX_ERROR = -8;//开始位错误
	public static final int BIT_LRC_ERROR = -9;//校验位错误
	public static final int BIT_ETX_ERROR = -10;//结束位错误
	public static final int BIT_INVAILEDCHAR_ERROR = -7;//无效字符
	public static final int BIT_INVALID_DATA = -11;//数据无效
	
	
	public static final byte ACK = 'A';
	public static final byte NAK = 'N';
	public static final byte DATA = 'D';
	public static final byte PARAMETER = 'P';
	public static final byte CANCEL = 'C';
	public static final byte SHUTDOWN = 'S';
	public static final byte MESSAGE = 'M';
	public static final byte STX   = (byte)0x02;//Communication Begin
	public static final byte ETX   = (byte)0x03;//Communication End
	public static final byte ETB   = (byte)0x17;//End of block, more frames follow
	
	/**
	 * The same seven types that analyseCommData accepts.
	 */
	public static final byte[] COMMPACKTYPE = {ACK,NAK,DATA,PARAMETER,CANCEL,SHUTDOWN,MESSAGE};
	
	private byte frameSTX=STX;        //通信开始标志位
	/**
	 * Stays 0x00 until a frame is built or parsed; rePackData treats anything but ETX as ETB.
	 */
	private byte frameETX = 0x00;        //通讯结束标志位
	private short frameNumber = 0;      //帧号
	private short frameLength = 0;        //帧数据长度
	private byte frameType = 0x00;         //帧类型
	private byte frameLRC = 0x00;   //代码校验（对所有的数据（除STX与ETX之外）进行异或运算）
	private byte[] frameData = null;      //帧数据	
	private byte[] packData = null;		//整个包的数据
	private int mError = 0;
	
    
	public CommPackage(){	
	}
	
	public CommPackage(byte[] commPack){
		mError = analyseCommData(commPack);
	}
	
	public CommPackage(byte[] commData,byte frameType,short frameNum,boolean isETX){
		createCommPack(commData,frameType,frameNum,isETX);
	}
	
	/**
	 * XORs up to iLen bytes from iPos and stops at the array end instead of throwing;
	 * {0x01,0x02,0x03} from 0 for 2 gives 0x03.
	 */
	public static byte CalcLRC(byte[] data,int iPos,int iLen) {
		byte nLRC = 0x00;
		int nCount = iPos + iLen;
		for (int i = iPos; i < data.length && i < nCount; i++)
			nLRC ^= data[i];
		return nLRC;
	}
	
	public int GetLastError(){
		return mError;
	}
	
	protected byte[] createCommPack(byte[] commData,byte frameType,short frameNum,boolean isETX){
		
		this.frameType = frameType;
		this.frameNumber = frameNum;
		
		if(commData != null){
			this.frameData = commData;
			this.frameLength = (short) this.frameData.length;
		}else{
			this.frameData = null;
			this.frameLength = 0;
		}
		
		if(isETX)
			this.frameETX = ETX;
		else
			this.frameETX = ETB;
		
		// Type 'A' (0x41), number 1 and no data give LRC 0x41 ^ 0x01 = 0x40, and the packet 02 41
		// 00 01 00 00 40 03.
		frameLRC = 0;
		frameLRC ^= this.frameType;
		frameLRC ^= (this.frameNumber >> 8) & 0xFF; 
		frameLRC ^= this.frameNumber & 0xFF;
		frameLRC ^= (this.frameLength >> 8) & 0xFF; 
		frameLRC ^= this.frameLength & 0xFF;
		if (this.frameData != null)
			this.frameLRC ^= CalcLRC(this.frameData, 0, this.frameData.length);
	
		
		int iPos=0;
		
		// Eight framing bytes surround the data: STX, type, two number bytes, two length bytes,
		// LRC and terminator.
		packData = new byte[8+this.frameLength];
		
		this.packData[iPos++] = this.frameSTX;
		this.packData[iPos++] = this.frameType;
		this.packData[iPos++] = (byte)(this.frameNumber>>8 & 0xFF);
		this.packData[iPos++] = (byte)(this.frameNumber & 0xFF);
		this.packData[iPos++] = (byte)(this.frameLength>>8 & 0xFF);
		this.packData[iPos++] = (byte)(this.frameLength & 0xFF);
		
		
		if(this.frameData != null){
			System.arraycopy(this.frameData, 0, this.packData, iPos, this.frameData.length);
			iPos += this.frameData.length;
		}
		
		this.packData[iPos++] = this.frameLRC;
		this.packData[iPos++] = this.frameETX;
		
		return this.packData;
	}

	protected int analyseCommData(byte[] commData){

		// Bytes before the first STX are skipped, and parsing starts there.
		int iPos = -1;
		for (int i = 0; i < commData.length; i++) {
			if (commData[i] == STX) {
				iPos = i;
				break;
			}
		}
		if (iPos < 0) {
			return FRAME_STX_ERROR;//开始字节错误
		}
		
		// Eight is the size of a frame with no data, counted from the STX.
		if (commData.length < (iPos + 8)) {//STX + LENGTH + LRC + ETX
			return FRAME_LENGTH_ERROR;//帧长度错误
		}

		// The LRC span starts at the type byte, right after STX.
		int iLrcBegin = iPos + 1;
		this.frameSTX = commData[iPos++];

		//帧类型
		this.frameType = commData[iPos++];
		
		if ((this.frameType != ACK) && (this.frameType != NAK)
				&& (this.frameType != DATA) && (this.frameType != PARAMETER)
				&& (this.frameType != CANCEL) && (this.frameType != SHUTDOWN)
				&& (this.frameType != MESSAGE)) {
			return FRAME_TYPE_ERROR;
		}
		
		//帧序号
		this.frameNumber = (short) ((commData[iPos++] << 8) & 0xFF00);
		this.frameNumber |= (commData[iPos++] & 0xFF);
		
		//帧长度
		this.frameLength = (short) ((commData[iPos++] << 8) & 0xFF00);
		this.frameLength |= (commData[iPos++] & 0xFF);
		
		//检查总数据长度是否错误 (a high byte of 0x80 or more gives a negative length)
		if (this.frameLength >= 0 && ( (this.frameLength + iPos + 2))<= commData.length)
		{
			frameData = new byte[this.frameLength];
			System.arraycopy(commData, iPos, frameData, 0, this.frameLength);
			iPos += this.frameLength;
		} else {
			return FRAME_LENGTH_ERROR;//帧长度错误
		}
		
		this.frameLRC = commData[iPos++];
		this.frameETX  = commData[iPos++];
		
		//验证LRC
		if (this.frameETX == ETB) {
			// The span covers type, number, length, data and LRC; a matching frame XORs to 0 over
			// it because the LRC cancels the rest.
			int iLen = this.frameLength + 6;//FRAME_LRC,FRAME_TYPE,FRAME_NUMBER,FRAME_LENGTH,DATA
			if (CalcLRC(commData, iLrcBegin, iLen) != 0x00) {
				return FRAME_LRC_ERROR;// lrc is not 0
			} else {
				return FRAME_NOT_OVER;//帧未结束
			}

		} else if(this.frameETX == ETX) {
			// An ETX terminator returns success at this point; the LRC comparison above runs only
			// for ETB frames.
			return FRAME_SUCCESS;//solved
		}else{
			return FRAME_ETX_ERROR;
		}
		
	}   
	    
	public byte getFrameType(){
		return this.frameType;
	}
	
	public void setFrameType(byte frameType){
		this.frameType = frameType;
	}
	
	public short getFrameNumber(){
		return this.frameNumber;
	}
	
	public short getFrameLength(){
		return this.frameLength;
	}
	
	public byte getFrameLRC(){
		return this.frameLRC;
	}
	
	public void setFrameLRC(byte lrc){
		this.frameLRC = lrc;
	}
	
	public byte getSTX(){
		return this.frameSTX;
	}
	
	public byte getETX(){
		return this.frameETX;
	}
	
	public byte[] getFrameData(){
		return this.frameData;
	}
	
	
	public void setFrameData(byte[] data){
		this.frameData = data;
		// A null argument clears frameData but leaves frameLength unchanged, and packData stays as
		// it was until rePackData.
		if(this.frameData!=null)
			this.frameLength = (short) this.frameData.length;
	}
	
	/**
	 * Recomputes the LRC and the whole byte array from the current fields, and keeps ETX only if
	 * the frame already had it.
	 */
	public byte[] rePackData(){
		return createCommPack(this.frameData,this.frameType,this.frameNumber,(this.frameETX == ETX));
	}
	
	public byte[] getPackData(){
		// For an ETX frame, overwrites the LRC byte (second from last) with frameLRC, so a value
		// set through setFrameLRC shows up; packages built by parsing have no packData and return
		// null.
		if((this.frameETX==ETX) && (packData!=null) && (packData.length>=2)){
			packData[packData.length-2] = getFrameLRC();
		}
		return packData;
	}
}
