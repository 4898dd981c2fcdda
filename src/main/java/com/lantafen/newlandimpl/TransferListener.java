/*
 * Widens the Newland EMV controller listener with callbacks for a cancelled card-reader open and a
 * magnetic-stripe swipe.
 */
package com.lantafen.newlandimpl;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.swiper.SwipResult;

public interface TransferListener extends EmvControllerListener {
	public void onOpenCardreaderCanceled();
	public void onSwipMagneticCard(SwipResult swipResult); 
}
