/*
 * Stand-in for the Newland SDK's handle on a running EMV transaction.
 */
package com.newland.mtype.module.common.emv;

public interface EmvTransController {
	/** Ends the transaction without finishing it. */
	void cancelEmv();

	/** Hands the host's answer to the card (second GENERATE AC). */
	void secondIssuance(SecondIssuanceRequest request);
}
