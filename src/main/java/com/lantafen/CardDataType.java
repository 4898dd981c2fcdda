/*
 * String key names for card data items such as card number, encrypted tracks, PIN block, field 55,
 * track lengths, entry mode and card type.
 */
package com.lantafen;

public class CardDataType {
	/**
	 * 卡号
	 */
	public static final String CARD_NUMBER = "cardNumber";
	/**
	 * 密文二磁道
	 */
	public static final String ENC_TRACK2 = "encTrack2";
	/**
	 * The key is "track3", with no enc prefix, unlike ENC_TRACK2's key.
	 */
	public static final String ENC_TRACK3 = "track3";
	/**
	 * 卡序号
	 */
	public static final String PANSEQNO = "PanSeqNo";
	/**
	 * 有效期
	 */
	public static final String EXPIRY_DATE = "expiryDate";
	/**
	 * 密码
	 */
	public static final String PINBLOCK = "pinblock";
	public static final String ENC_WORKKEY = "encWorkingKey";
	/**
	 * 55域
	 */
	public static final String TRACK55 = "track55";
	/**
	 * 2磁道的长度
	 */
	public static final String TRACK2Length = "track2Length";
	public static final String TRACK3Length = "track3Length";
	public static final String SZENTRYMODE = "szEntryMode";
	/**
	 * The constant SN holds the key "ksn".
	 */
	public static final String SN = "ksn";
	/**
	 * 卡的种类
	 */
	public static final String CARDTYPE = "CardType";
	/**
	 * 卡模式
	 */
	public static final String CARDMODE = "CardMODE";
}
