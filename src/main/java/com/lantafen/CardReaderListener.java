/*
 * Callbacks from a card reader: card data as a map, errors as text, swipe start and end, the ksn
 * serial, and connection.
 */
package com.lantafen;

import java.util.Map;

/**
 * 读卡的相应
 */
public interface CardReaderListener {
	
	public void cardInfo(Map mp);
	public void cardError(String msg);
	public void beginCard();
	public void cardEnd();
	public void cardErrorMessage(String msg);
	public void sn(String ksn);
	public void onSwipeCardOver();
	public void connected();
}
