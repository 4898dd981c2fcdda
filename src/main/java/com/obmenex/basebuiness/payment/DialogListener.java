/*
 * Declares a single callback that takes an untyped object and leaves its meaning to each
 * implementer.
 */
package com.obmenex.basebuiness.payment;

public  interface DialogListener {
	public void refreshActivity(Object object);

}
