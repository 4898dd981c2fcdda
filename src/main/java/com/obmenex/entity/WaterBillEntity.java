/*
 * A plain holder for one transaction record. Every field is kept as a raw string with no parsing
 * or checks, and each setter stores exactly what it is given.
 */
package com.obmenex.entity;

/**
 * 交易流水的一行，由 WaterBillActivity 填写，ListViewAdapter 显示
 */
public class WaterBillEntity {
	private String cardNum;
	private String comm;
	private String c14;
	private String channel;
	private String state;
	private String tradeTime;
	private String type;
	private String order;
	private String amt;
	private String typeName;
	/**
	 * pici and liushui are strings, so any leading zeros are kept exactly as given.
	 */
	private String pici;
	private String liushui;
	private String c38;
	private String c44;

	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getComm() {
		return comm;
	}
	public void setComm(String comm) {
		this.comm = comm;
	}
	public String getC14() {
		return c14;
	}
	public void setC14(String c14) {
		this.c14 = c14;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getPici() {
		return pici;
	}
	public void setPici(String pici) {
		this.pici = pici;
	}
	public String getLiushui() {
		return liushui;
	}
	public void setLiushui(String liushui) {
		this.liushui = liushui;
	}
	public String getC38() {
		return c38;
	}
	public void setC38(String c38) {
		this.c38 = c38;
	}
	public String getC44() {
		return c44;
	}
	public void setC44(String c44) {
		this.c44 = c44;
	}
	/**
	 * 列表显示的时间即交易时间
	 */
	public String getTime() {
		// Reads the same field as getTradeTime, so the two values can never differ.
		return tradeTime;
	}
}
