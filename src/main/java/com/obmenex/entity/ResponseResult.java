/*
 * Base class for server replies. The task classes treat a null resultCode as a reply that could
 * not be read.
 */
package com.obmenex.entity;

/**
 * 服务器应答的公共部分：resultCode 为 0 表示成功。
 */
public class ResponseResult {
	private Integer resultCode;
	private String message;
	private String cankaohao;//参考号

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCankaohao() {
		return cankaohao;
	}
}
