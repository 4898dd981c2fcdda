/*
 * Stand-in for the Newland SDK's second-issuance request: the host's authorisation response code.
 */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
	private String authorisationResponseCode;

	public void setAuthorisationResponseCode(String code) {
		this.authorisationResponseCode = code;
	}

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}
}
