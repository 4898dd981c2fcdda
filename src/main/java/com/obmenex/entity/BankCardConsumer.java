/*
 * Plain mutable holder of string fields for one bank card record, with one getter and one setter
 * per field. Nothing is validated or converted, and every field stays null until its setter is
 * called.
 */
package com.obmenex.entity;

public class BankCardConsumer {

	/**
	 * TypeName and Amt start with capitals, so their setters assign them without this, since the
	 * parameter names differ in case.
	 */
	private String TypeName;
	private String tradeTime;
	private String Amt;
	private String myChannel;
	
	/**
	 * Letter-and-number fields are kept as raw strings; any callers that need numbers must parse
	 * them.
	 */
	private String c14;
	private String c38;
	private String c44;
	private String c63;
	
	private String pici;
	private String liushui;
	private String order;
	private String type;
	private String comm;
	public String getC38() {
		return c38;
	}
	public void setC38(String c38) {
		this.c38 = c38;
	}
	public String getC14() {
		return c14;
	}
	public void setC14(String c14) {
		this.c14 = c14;
	}
	public String getC44() {
		return c44;
	}
	public void setC44(String c44) {
		this.c44 = c44;
	}
	public String getC63() {
		return c63;
	}
	public void setC63(String c63) {
		this.c63 = c63;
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
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getComm() {
		return comm;
	}
	public void setComm(String comm) {
		this.comm = comm;
	}
	/**
	 * Getter name keeps the lowercase form although the field is capitalized.
	 */
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getAmt() {
		return Amt;
	}
	public void setAmt(String amt) {
		Amt = amt;
	}
	public String getMyChannel() {
		return myChannel;
	}
	public void setMyChannel(String myChannel) {
		this.myChannel = myChannel;
	}
}
