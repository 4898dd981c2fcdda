/*
 * Card reader contract: initialize, connect and free the device, swipe or start an online read for
 * an amount, enter a PIN, and read the serial. It also reports connection and work-key state and
 * the business type.
 */
package com.lantafen;

/**
 * 读卡类的管理
 */
public interface CardReaderManager {

	/**
	 * 身份识别
	 */
	public void setWorkKey(String cardType);

	/**
	 * 刷卡
	 */
	public void startCardReader();

	/**
	 * 获取sn
	 */
	public void getSn();

	/**
	 * 输入密码
	 */
	public void inputPassWord(String cardtype, String tradeNo);

	/**
	 * AichuangPadManager returns itself here, so the call can be chained.
	 */
	public CardReaderManager initCardReader();

	public void free();

	public boolean isInitWorkKey();

	public boolean isConnected();

	/**
	 * @param bissType 设置业务类型
	 */
	public void setBissType(String bissType);

	/**
	 * @return 取得业务类型
	 */
	public String getBissType();

	public void startOnlineCardReader(String money);

	public void stopCardReader();

}
