/*
 * Callback with one int argument for reporting a view change.
 */
package com.obmenex.custom;

public interface OnViewChangeListener {
	void onViewChange(int view);
}
