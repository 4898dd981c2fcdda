/*
 * Static factory signature that takes an activity and a CardReaderListener and returns a
 * CardReaderManager.
 */
package com.lantafen;

import android.app.Activity;

public class CardManagerFactory {
	
	public static CardReaderManager getInstance(Activity mainActivity,
			CardReaderListener mainListener) {
		return null;
	}
}
