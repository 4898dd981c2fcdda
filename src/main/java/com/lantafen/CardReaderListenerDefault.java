/*
 * Empty implementations of every CardReaderListener callback, so a subclass can override only the
 * events it needs.
 */
package com.lantafen;

import java.util.Map;

/**
 * 读卡的相应
 */
public class CardReaderListenerDefault implements CardReaderListener {
	
	public void cardInfo(Map mp) {};
	public void cardError(String msg) {};
	public void beginCard() {};
	public void cardEnd() {};
	public void cardErrorMessage(String msg) {};
	public void sn(String ksn){};
	public void onSwipeCardOver(){};
	public void connected(){};
}
