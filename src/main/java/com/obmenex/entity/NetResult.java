/*
 * Mutable holder for one network transaction reply. It holds letter-and-number string fields plus
 * resultCode, message, an Integer Errorcode and returnMessage. Each member is a plain getter or
 * setter with no parsing, so all values stay null until set.
 */
package com.obmenex.entity;

public class NetResult {
	private String c44; // match
	private String c14; // 有效期
	private String c2; // 卡号
	/**
	 * Stored as a string, so arithmetic on it must parse it first, and Integer.parseInt throws
	 * NumberFormatException on null or non-digit text.
	 */
	private String c4; // 钱数--分(处理单位）
	private String c37; // 交易参考号
	private String c12; // 时间
	private String c13; // 日期
	private String c41; // 终端号
	private String c42; // 商户编号
	private String c38; // 商铺自定义流
	private String c11;//商家自定义流水号
	private String cankaohao;//参考号
	
	private String resultCode;
	private String message;
	
	/**
	 * Boxed Integer, so getErrorcode() may return null, and unboxing that into an int throws
	 * NullPointerException.
	 */
	private Integer Errorcode;
	
	private String returnMessage;

	public String getC11() {
		return c11;
	}

	public void setC11(String c11) {
		this.c11 = c11;
	}

	public String getCankaohao() {
		return cankaohao;
	}

	public void setCankaohao(String cankaohao) {
		this.cankaohao = cankaohao;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getErrorcode() {
		return Errorcode;
	}

	/**
	 * The field name is capitalized, so assignment needs no this qualifier.
	 */
	public void setErrorcode(Integer errorcode) {
		Errorcode = errorcode;
	}

	/**
	 * Its setter sits at the end of the class rather than beside this getter.
	 */
	public String getReturnMessage() {
		return returnMessage;
	}

	public String getC44() {
		return c44;
	}

	public void setC44(String c44) {
		this.c44 = c44;
	}

	public String getC14() {
		return c14;
	}

	public void setC14(String c14) {
		this.c14 = c14;
	}

	public String getC2() {
		return c2;
	}

	public void setC2(String c2) {
		this.c2 = c2;
	}

	public String getC4() {
		return c4;
	}

	public void setC4(String c4) {
		this.c4 = c4;
	}

	public String getC37() {
		return c37;
	}

	public void setC37(String c37) {
		this.c37 = c37;
	}

	public String getC12() {
		return c12;
	}

	public void setC12(String c12) {
		this.c12 = c12;
	}

	public String getC13() {
		return c13;
	}

	public void setC13(String c13) {
		this.c13 = c13;
	}

	public String getC41() {
		return c41;
	}

	public void setC41(String c41) {
		this.c41 = c41;
	}

	public String getC42() {
		return c42;
	}

	public void setC42(String c42) {
		this.c42 = c42;
	}

	public String getC38() {
		return c38;
	}

	public void setC38(String c38) {
		this.c38 = c38;
	}

	/**
	 * The only setter for returnMessage; its getter appears earlier among the other accessors.
	 */
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

}
