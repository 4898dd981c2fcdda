/*
 * Stand-in for the Newland SDK's ME11 read result: the modules that read the card and, for a
 * swipe, the plain track texts as ASCII bytes.
 */
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;

public class ME11SwipResult extends SwipResult {
	private final ModuleType[] readModels;
	private final byte[] firstTrack, secondTrack, thirdTrack;

	public ME11SwipResult(ModuleType[] readModels, byte[] firstTrack, byte[] secondTrack, byte[] thirdTrack) {
		this.readModels = readModels;
		this.firstTrack = firstTrack;
		this.secondTrack = secondTrack;
		this.thirdTrack = thirdTrack;
	}

	public ModuleType[] getReadModels() {
		return readModels;
	}

	public byte[] getFirstTrackData() {
		return firstTrack;
	}

	public byte[] getSecondTrackData() {
		return secondTrack;
	}

	public byte[] getThirdTrackData() {
		return thirdTrack;
	}
}
