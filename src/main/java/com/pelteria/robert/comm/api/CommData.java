/*
 * Carries one command as a type byte with optional data bytes, plus the frame number and
 * end-of-group flag used when a message spans several frames.
 */
package com.pelteria.robert.comm.api;

import java.util.List;

public class CommData {
    private byte Type;            //指令类型
    private List<Byte> Data;    //指令数据
    private int mFrameNum;        //该帧的帧号
    private boolean mFrameOver;  //标记一组帧是否传送完毕

    public CommData(byte type, List<Byte> data) {
        Type = type;
        // For COMMAND and NAK this constructor drops the passed list and stores null, though
        // setData can still attach data later.
        if (Type == CommDataFormat.COMMAND || Type == CommDataFormat.NAK)
            Data = null;
        else
            Data = data;
    }

    public CommData() {
        Type = CommDataFormat.COMMAND;
        Data = null;
    }

    public byte getType() {
        return Type;
    }

    public void setType(byte type) {
        Type = type;
    }

    public void setData(List<Byte> data) {
        Data = data;
    }

    public List<Byte> getData() {
        return Data;
    }

    public int getFrameNum() {
		return mFrameNum;
	}

	public void setFrameNum(int frameNum) {
		this.mFrameNum = frameNum;
	}

	public boolean isFrameOver() {
		return mFrameOver;
	}

	public void setFrameOver(boolean isOver) {
		this.mFrameOver = isOver;
	}

}
