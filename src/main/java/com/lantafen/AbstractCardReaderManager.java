/*
 * Holds the connection and work-key flags and the business type shared by card reader managers.
 * initSuccess sets both flags, free clears them, and isConnected and isInitWorkKey report them.
 */
package com.lantafen;

import com.obmenex.utils.LogUtil;

/**
 * 读卡的总管
 */
public abstract class AbstractCardReaderManager implements CardReaderManager {
	private String logkey="com.lantafen.AbstractCardReaderManager";
	public boolean bOpenDevice=false;
	public boolean initWorkKey=false;
	/**
	 * 业务类型
	 */
	public  String bissType="02";
	public String getBissType() {
		return bissType;
	}

	/**
	 * The log runs after the assignment, so both values it prints are the new type.
	 */
	public void setBissType(String bissType) {
		this.bissType = bissType;
		LogUtil.e(logkey,"biss:"+getBissType()+"   "+bissType);
	}
	public AbstractCardReaderManager(){
		
	}
	
	public void initSuccess(){
		bOpenDevice=true;
		initWorkKey=true;
	}

	@Override
	public void free() {
		bOpenDevice=false;
		initWorkKey=false;
	}


	@Override
	public boolean isInitWorkKey() {
		return initWorkKey;
	}
	@Override
	public boolean isConnected(){
		return bOpenDevice;
	}
	
}
