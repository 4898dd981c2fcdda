/*
 * Receives calibration progress, free-text information, and on completion a status with a
 * recommended CommParameter.
 */
package com.pelteria.robert.comm.api;

import com.pelteria.robert.comm.adapter.CommParameter;

public interface CalibrateParamCallback {
	void onProgress(double progress);
	void onComplete(int completeStatus, CommParameter recommendedParam);
	void onInformation(String information);
}
