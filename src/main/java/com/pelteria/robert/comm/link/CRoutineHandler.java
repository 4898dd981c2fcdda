/*
 * Handler bound to the looper the caller passes in, so messages sent to it are handled on that
 * looper's thread, not on the sender's thread.
 */
package com.pelteria.robert.comm.link;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the play and record events of PlayThread and RecordThread through CSetting's routine
 * handler: what 0 a block written, -1 a block not fully written (arg1, arg2 the block's tags, obj its
 * samples), -2 AudioRecord could not start, -4 AudioTrack could not start. Subclasses handle them
 * on the given looper.
 */
public class CRoutineHandler extends Handler {

	public CRoutineHandler(Looper looper) {
		super(looper);
	}
}
