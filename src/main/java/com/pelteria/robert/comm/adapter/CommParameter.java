/*
 * Holds one AudioCommParam and moves it to and from storage through a loader keyed by device
 * manufacturer, model and the name "audio". load replaces the held parameters with the loader's
 * result and save writes them back, while clone gives a deep copy.
 */
package com.pelteria.robert.comm.adapter;

import android.os.Build;

import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CommParamLoader;

public class CommParameter implements Cloneable {

	private final static String STR_COMM_NAME = "audio";

	private AudioCommParam mAudioCommParam = new AudioCommParam();

	private CommParamLoader<AudioCommParam> mCommParamLoader = new CommParamLoader<AudioCommParam>(
			Build.MANUFACTURER, Build.MODEL, STR_COMM_NAME);

	public CommParameter() {

	}

	/**
	 * Shares the other instance's AudioCommParam object instead of cloning it, though the new
	 * instance builds its own loader.
	 */
	public CommParameter(CommParameter other) {
		if (other.mAudioCommParam != null) {
			mAudioCommParam = other.mAudioCommParam;
		} else {
			mAudioCommParam = null;
		}
	}

	public CommParameter(AudioCommParam acp) {
		// Unlike the copy constructor this keeps a clone, and a null acp throws
		// NullPointerException.
		mAudioCommParam = acp.clone();
	}

	public AudioCommParam getAudioCommParam() {
		return mAudioCommParam;
	}

	@Override
	public synchronized String toString() {
		String str = "";
		if (mAudioCommParam != null)
			str += mAudioCommParam.toString();

		return str;
	}

	@Override
	public synchronized CommParameter clone() {
		CommParameter copy = null;
		try {
			// super.clone copies fields shallowly, so the copy shares the loader and only the
			// parameters are cloned.
			copy = (CommParameter) super.clone();

			if (mAudioCommParam != null) {
				copy.mAudioCommParam = mAudioCommParam.clone();
			} else {
				copy.mAudioCommParam = null;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
	
	public synchronized boolean load(String url) {
		mAudioCommParam = mCommParamLoader.LoadFromFileSystem(url);
		// When the loader returns null the held parameters are gone, and save returns false until
		// a later load succeeds.
		return mAudioCommParam != null;
	}
	
	public synchronized boolean save(String url) {
		if (mAudioCommParam == null)
			return false;
		
		return mCommParamLoader.SaveToFileSystem(url, mAudioCommParam);
	}
}
