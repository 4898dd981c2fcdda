/*
 * Holds a query result's amount figures and account details as strings, on top of what
 * ResponseResult carries. Apart from toString(), every member is a plain getter or setter, so
 * amounts are neither parsed nor summed here. toString() builds a multi-line summary from six
 * fields and leaves the rest out, so state, msg, full_name and the op, app and settle amounts
 * never appear in it.
 */
package com.obmenex.entity;

public class SaruEntity extends ResponseResult {
	/**
	 * Held as a string, so a check for the value 1 from the comment must compare strings, for
	 * example "1".equals(state).
	 */
	private String state; //	查询状态 1找到该商家
	private String msg; //	说明信息
	private String full_name; //	 姓名
	private String cardNum;//卡号
	/**
	 * Each amount field is text, not a number, and callers parse it before any sum or comparison.
	 */
	private String money; //商家线下提现金额
	private String amount; //线上提现总額
	
	private String t0linemoney_true ;//手动 T0
	private String money_true; //商家线下t0提现金额
	private String amount_true; //商家线上t0提现金额
	/**
	 * This total is stored as received; the class never computes it from the other amounts.
	 */
	private String settleT0lineMoney; //商家线上线下总额 合计
	private String settleT0Money;//线上
	private String t1onlinemoney;//线上t1的金额
	
	private String opMoney ; //手刷 T1提现金额
	private String opT0Money;	//手刷 T0提现金额
	private String opT0lineMoney;//手刷 T0线下金额
	
	private String appT0lineMoney;//app 线下金额
	private String settleT1Money ;//线上结算 线上 T1
	private String appT1Money ;//app T1的金额
	private String appT0Money ;//app T0的金额
	
	/**
	 * Joins six fields with newline separators in a fixed order. String concatenation turns a null
	 * field into the text null, so with amount "100" and cardNum unset, the first line reads "线上
	 * t0 金额：100" and the last reads "卡号：null".
	 */
	@Override
	public String toString() {
		return   "线上 t0 金额："+ amount
				+ "\n线上 T0 可提现金额："+amount_true
				+ "\n线上 T1："+ t1onlinemoney
				+ "\n线下 T1："+ money
				+ "\n手动 T0："+t0linemoney_true
				+ "\n卡号：" + cardNum;
	}
	public String getT0linemoney_true() {
		return t0linemoney_true;
	}
	public void setT0linemoney_true(String t0linemoney_true) {
		this.t0linemoney_true = t0linemoney_true;
	}
	public String getAppT1Money() {
		return appT1Money;
	}
	public void setAppT1Money(String appT1Money) {
		this.appT1Money = appT1Money;
	}
	public String getAppT0Money() {
		return appT0Money;
	}
	public void setAppT0Money(String appT0Money) {
		this.appT0Money = appT0Money;
	}
	public String getAppT0lineMoney() {
		return appT0lineMoney;
	}
	public void setAppT0lineMoney(String appT0lineMoney) {
		this.appT0lineMoney = appT0lineMoney;
	}
	public String getSettleT1Money() {
		return settleT1Money;
	}
	public void setSettleT1Money(String settleT1Money) {
		this.settleT1Money = settleT1Money;
	}
	public String getSettleT0Money() {
		return settleT0Money;
	}
	public void setSettleT0Money(String settleT0Money) {
		this.settleT0Money = settleT0Money;
	}
	public String getMoney_true() {
		return money_true;
	}
	public void setMoney_true(String money_true) {
		this.money_true = money_true;
	}
	public String getT1onlinemoney() {
		return t1onlinemoney;
	}
	public void setT1onlinemoney(String t1onlinemoney) {
		this.t1onlinemoney = t1onlinemoney;
	}
	public String getSettleT0lineMoney() {
		return settleT0lineMoney;
	}
	public void setSettleT0lineMoney(String settleT0lineMoney) {
		this.settleT0lineMoney = settleT0lineMoney;
	}
	public String getOpMoney() {
		return opMoney;
	}
	public void setOpMoney(String opMoney) {
		this.opMoney = opMoney;
	}
	public String getOpT0Money() {
		return opT0Money;
	}
	public void setOpT0Money(String opT0Money) {
		this.opT0Money = opT0Money;
	}
	public String getOpT0lineMoney() {
		return opT0lineMoney;
	}
	public void setOpT0lineMoney(String opT0lineMoney) {
		this.opT0lineMoney = opT0lineMoney;
	}
	
	public String getCardNum() {
		return cardNum;
	}
	
	/**
	 * The card number is stored as given, and toString() prints it in full on its last line.
	 */
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getFull_name() {
		return full_name;
	}
	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAmount_true() {
		return amount_true;
	}
	public void setAmount_true(String amount_true) {
		this.amount_true = amount_true;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
