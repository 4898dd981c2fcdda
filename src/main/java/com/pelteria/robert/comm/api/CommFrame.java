/*
 * Models one wire frame and flattens it into bytes in a fixed order: start byte, type, two-byte
 * frame number, two-byte length, data, LRC, end byte, then any extension bytes. toByteArray and
 * toByteList produce the same sequence, one as an array and one as a list. Every field is set by
 * the caller, and nothing here computes the length or the LRC from the data, so the caller must
 * keep them consistent.
 */
package com.pelteria.robert.comm.api;

import java.util.ArrayList;
import java.util.List;

public class CommFrame {
	private byte      frameSTX;       //起始符
	private byte      frameType;      //类型
	private int       frameNumber;	  //帧号
	private short     frameLength;    //长度
	private List<Byte> frameData;     //数据域
	private byte      frameLRC;       //LRC效验
	private byte      frameETX;       //结束符
	private List<Byte> frameExtension;//扩展域

    /**
     * frameExtension is not set here, so it starts as null and the frame serializes with no
     * extension.
     */
    public CommFrame(){
        frameSTX        = 0;
        frameETX        = 0;
        frameType       = 0;
        frameNumber     = 0;
        frameLength     = 0;
        frameLRC        = 0;
        frameData       = null;
    }

    public byte getFrameType() {
		return frameType;
	}

	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	public int getFrameNumber() {
		return frameNumber;
	}

	public void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}

	public short getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(short frameLength) {
		this.frameLength = frameLength;
	}

	public byte getFrameLRC() {
		return frameLRC;
	}

	public void setFrameLRC(byte frameLRC) {
		this.frameLRC = frameLRC;
	}

	public byte getSTX() {
		return frameSTX;
	}

	public void setSTX(byte sTX) {
		frameSTX = sTX;
	}

	public byte getETX() {
		return frameETX;
	}

	public void setETX(byte eTX) {
		frameETX = eTX;
	}

	public List<Byte> getFrameExtension() {
		return frameExtension;
	}

	public void setFrameExtension(List<Byte> frameExtension) {
		this.frameExtension = frameExtension;
	}

	public List<Byte> getFrameData() {
		return frameData;
	}

	public void setFrameData(List<Byte> frameData) {
		this.frameData = frameData;
	}

	/**
	 * 把帧内容转为字节数组并返回
	 */
	public byte[] toByteArray(){
		int size = 0;

		if( frameExtension != null){
			size += frameExtension.size();
		}

		if( frameData != null){
			size += frameData.size();
		}

		// Eight fixed bytes: STX, type, two for the number, two for the length, LRC and ETX. With
		// 3 data bytes and no extension the array is 11 bytes long.
		size += 8;

		byte[] byteList = new byte[size];

		int index = 0;
		byteList[index++] = frameSTX;
		byteList[index++] = frameType;
		// Only the low 16 bits of frameNumber are written, high byte first, so 0x12345 becomes
		// 0x23 then 0x45.
		byteList[index++] = (byte) ((frameNumber>>8) & 0xFF);
		byteList[index++] = (byte) (frameNumber & 0xFF);
		// The length is also written high byte first, so a length of 300 gives 0x01 then 0x2C.
		byteList[index++] = (byte) ((frameLength>>8) & 0xFF);
		byteList[index++] = (byte) (frameLength & 0xFF);

		if( frameData != null){
			for( int i=0; i<frameData.size(); i++){
				byteList[index++] = frameData.get(i);
			}
		}

		byteList[index++] = frameLRC;
		byteList[index++] = frameETX ;

		// Extension bytes go after ETX and are not counted in any field written above.
		if( frameExtension != null){
			for( int i=0; i<frameExtension.size(); i++){
				byteList[index++] = frameExtension.get(i);
			}
		}

		return byteList;
	}

	/**
	 * 把帧内容转为字节列表并返回
	 */
	public List<Byte> toByteList(){
		int size = 0;

		if( this.frameExtension != null){
			size += frameExtension.size();
		}

		if( this.frameData != null){
			size += frameData.size();
		}

		size += 8;

		// The size is only the initial capacity, and the list grows with each add.
		List<Byte> byteList = new ArrayList<Byte>(size);
		byteList.add(frameSTX);
		byteList.add(frameType);
		byteList.add((byte) ((frameNumber>>8) & 0xFF));
		byteList.add((byte) (frameNumber & 0xFF));
		byteList.add((byte) ((frameLength>>8) & 0xFF));
		byteList.add((byte) (frameLength & 0xFF));

		if( frameData != null){
			byteList.addAll(frameData);
		}

		byteList.add(frameLRC);
		byteList.add(frameETX);

		if( frameExtension != null){
			byteList.addAll(frameExtension);
		}

		return byteList;
	}
}
