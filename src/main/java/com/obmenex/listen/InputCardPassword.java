/*
 * A Serializable callback that takes an entered card password and returns a boolean.
 */
package com.obmenex.listen;

import java.io.Serializable;

public interface InputCardPassword extends Serializable {
	public boolean cardPassword(String password);
}
