/*
 * Carries one list of BankCardConsumer entries from the code that fills it to the code that reads
 * it, with no checks in between.
 */
package com.obmenex.entity;

import java.util.List;

/**
 * Wrapper for the list named jsonAry; the list stays null until set, and the getter hands back
 * that same list instance.
 */
public class BankCardConsumerList {
	private List<BankCardConsumer> jsonAry;

	public List<BankCardConsumer> getJsonAry() {
		return jsonAry;
	}

	public void setJsonAry(List<BankCardConsumer> jsonAry) {
		this.jsonAry = jsonAry;
	}

}
