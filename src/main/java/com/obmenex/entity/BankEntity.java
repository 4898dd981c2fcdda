/*
 * A read-only id and name pair; with no setters or constructor, only reflection can fill it.
 */
package com.obmenex.entity;

/**
 * 银行、省份或城市，由 GetBankServlet 返回
 */
public class BankEntity {
	private String bankId;
	private String bankName;

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}
}
