/*
 * Adds account and terminal fields to the common reply and is returned by the register and
 * password-reset tasks; those tasks fill it with Gson.
 */
package com.obmenex.entity;

/**
 * 签到信息及其它账户应答
 */
public class SignInfoEntity extends ResponseResult {
	private String iinvnum; //流水号
	private String lordnum; //批次号
	private String saruNum; //商户号
	private String termNum; //终端号
	private String random;
	private String key62; //工作密钥
	private String renMark; //认证标志
	private String error; //未通过原因

	public String getIinvnum() {
		return iinvnum;
	}

	public void setIinvnum(String iinvnum) {
		this.iinvnum = iinvnum;
	}

	public String getLordnum() {
		return lordnum;
	}

	public void setLordnum(String lordnum) {
		this.lordnum = lordnum;
	}

	public String getSaruNum() {
		return saruNum;
	}

	public void setSaruNum(String saruNum) {
		this.saruNum = saruNum;
	}

	public String getTermNum() {
		return termNum;
	}

	public void setTermNum(String termNum) {
		this.termNum = termNum;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	/**
	 * key62, renMark and error have getters only, so their values can come only from parsing the
	 * reply.
	 */
	public String getKey62() {
		return key62;
	}

	public String getRenMark() {
		return renMark;
	}

	public String getError() {
		return error;
	}
}
