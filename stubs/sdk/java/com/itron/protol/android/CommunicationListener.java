/*
 * Stand-in for the iTron SDK's reader prompts and errors during a card read.
 */
package com.itron.protol.android;

public interface CommunicationListener {
	void onError(int error, String errorMessage);

	void onTimeout();

	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onShowMessage(String msg);

	void onICWaitingOper();
}
