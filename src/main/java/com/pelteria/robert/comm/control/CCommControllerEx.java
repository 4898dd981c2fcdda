/*
 * Extends the base controller so that communication follows the headset jack and audio focus. On
 * success, init starts a dedicated handler thread and registers a receiver that runs on it. When a
 * headset is plugged in, the receiver notifies the listener and resumes the play and decode
 * threads. When it is unplugged, the receiver queues an exit notice, reports an error and suspends
 * those threads. Each Send first requests audio focus, and losing focus later reports an error and
 * suspends the same way. Receiver callbacks, focus callbacks and Send all lock this controller
 * instance, and release undoes init before calling the base release.
 */
package com.pelteria.robert.comm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelteria.robert.comm.setting.AudioCommParam;

public class CCommControllerEx extends CCommController {

	private static final String LOG_FILENAME = "I-CCommControllerEx.txt";

	private HeadsetPlugReceiver mHeadsetReceiver = null;
	private Handler mHeadsetHandler = null;
	private HandlerThread mHeadsetThread = null;

	/**
	 * Compared against FROYO (API 8): below it, every audio-focus call is skipped and focus counts
	 * as granted.
	 */
	protected int mPlatformSdkVer = Build.VERSION.SDK_INT;
	/**
	 * Holds the current OnAudioFocusChangeListener, cast at each use; null when none is
	 * registered.
	 */
	private Object mAudioFocus = null;

	protected class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Only broadcasts that carry all three extras (state, name, microphone) are acted
				// on; others are ignored.
				if ((intent.hasExtra("state") && intent
						.hasExtra("name")) && intent.hasExtra("microphone")) {
					synchronized (CCommControllerEx.this) {
						// A state of 1 means plugged in; any other value is handled as unplugged.
						if (1 == intent.getIntExtra("state", 0)) {
							if (mListenHandler != null && mHaveOpened) {
								Message lsn = mListenHandler
										.obtainMessage(LISTEN_CALLBACK_DEVICEPLUGGED);
								lsn.sendToTarget();
							}
							ResumeCommunication();
							Logger.shareInstance().writeLog(LOG_FILENAME,
									"device plugged.");
						} else {
							if (mListenHandler != null && mHaveOpened) {
								// The exit request is queued before the error and unplug callbacks
								// are posted.
								mHandoutNotifyQueue
										.increase(new HandoutNotify(
												HandoutNotify.REQ_EXIT,
												HandoutNotify.PARAM_INVALID, HandoutNotify.PARAM_INVALID, null));

								mListenHandler.obtainMessage(
										LISTEN_CALLBACK_ONERROR,
										ERROR_CTRL_NODEVICEDETECTED,
										0,
										STR_ERROR_NODEVICEDETECTED)
										.sendToTarget();
								mListenHandler
										.obtainMessage(LISTEN_CALLBACK_DEVICEUNPLUGGED)
										.sendToTarget();
							}
							SuspendCommunication();
							Logger.shareInstance().writeLog(LOG_FILENAME,
									"device unplugged.");
						}
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
				// The filter's MAX_VALUE priority lets this receiver see an ordered media-button
				// broadcast first, and aborting stops lower-priority receivers from getting it.
				abortBroadcast();
			}
		}
	}

	/**
	 * Returns true at once below API 8. Otherwise it drops any earlier listener, registers a new
	 * one for STREAM_MUSIC with AUDIOFOCUS_GAIN, and returns whether the request was granted.
	 */
	private boolean requestAudioFocus() {
		if (mPlatformSdkVer < Build.VERSION_CODES.FROYO) { // supported by api 8 or higher
			return true;
		}

		if (mAudioFocus != null) {
			mAudioManager
					.abandonAudioFocus((OnAudioFocusChangeListener) mAudioFocus);
		}
		mAudioFocus = new OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					synchronized (CCommControllerEx.this) {
						Logger.shareInstance().writeLog(LOG_FILENAME,
								"AudioFocus Loss.");

						if (mListenHandler != null && mHaveOpened) {
							Message lsn = mListenHandler
									.obtainMessage(
											LISTEN_CALLBACK_ONERROR,
											ERROR_CTRL_LOSSAUDIOFOCUS,
											0,
											STR_ERROR_LOSSAUDIOFOCUS);
							lsn.sendToTarget();
						}

						SuspendCommunication();
						if (mAudioManager != null) {
							// The listener gives up its own focus, but mAudioFocus still points to
							// it, so the next requestAudioFocus abandons it again before replacing
							// it.
							mAudioManager.abandonAudioFocus(this);
						}
					}
					break;
				// Gain events do nothing; playback restarts only on a later granted request or a
				// plug event.
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					break;
				}
			}
		};

		int iResult = mAudioManager.requestAudioFocus(
				(OnAudioFocusChangeListener) mAudioFocus,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == iResult) {
			// Playback and decoding stay suspended while no headset is plugged in.
			if (isDevicePresent()) {
				ResumeCommunication();
			}
			return true;
		}

		return false;
	}

	private void abandonAudioFocus() {
		if (mPlatformSdkVer < Build.VERSION_CODES.FROYO || mAudioFocus == null) {
			return;
		}

		mAudioManager
				.abandonAudioFocus((OnAudioFocusChangeListener) mAudioFocus);
		// Clearing the field makes a second call a no-op.
		mAudioFocus = null;
	}

	/**
	 * Passing the handler makes onReceive run on the headset thread instead of the main thread.
	 * Returns null if registration throws, and init stores that null.
	 */
	private HeadsetPlugReceiver registerHeadsetPlugReceiver(Context ctx,
			Handler scheduler) {
		try {
			HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
			intentFilter.setPriority(Integer.MAX_VALUE);
			ctx.registerReceiver(headsetPlugReceiver, intentFilter, null,
					scheduler);
			return headsetPlugReceiver;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void unregisterHeadsetPlugReceiver(Context ctx,
			HeadsetPlugReceiver headsetPlugReceiver) {
		try {
			ctx.unregisterReceiver(headsetPlugReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The player is soft-muted before it is suspended and reset, then the decoder is suspended and
	 * reset. A null thread is skipped.
	 */
	private void SuspendCommunication() {
		if (mPlayThread != null) {
			mPlayThread.SetSoftMute();
			mPlayThread.SuspendPlay();
			mPlayThread.Reset();
		}

		if (mDecodeThread != null) {
			mDecodeThread.SuspendDecode();
			mDecodeThread.Reset();
		}

	}

	/**
	 * Reverses the suspend (soft power, then resume play, then resume decode) without resetting
	 * either thread.
	 */
	private void ResumeCommunication() {
		if (mPlayThread != null) {
			mPlayThread.SetSoftPower();
			mPlayThread.ResumePlay();
		}

		if (mDecodeThread != null) {
			mDecodeThread.ResumeDecode();
		}

	}

	@Override
	protected int init(AudioCommParam param, Context cx,
			ICommControllerListener listener) {
		int iRet = super.init(param, cx, listener);

		// The headset thread and receiver exist only when the base init returned 0.
		if (0 == iRet) {
			mHeadsetThread = new HandlerThread(
					"Robert.CCommControllerEx.HeadsetThread");
			mHeadsetThread.start();
			mHeadsetHandler = new Handler(mHeadsetThread.getLooper());

			mHeadsetReceiver = registerHeadsetPlugReceiver(cx, mHeadsetHandler);
		}

		return iRet;
	}

	@Override
	protected void release() {
		if (mHeadsetReceiver != null) {
			// The receiver is unregistered before the looper quits, so no new broadcast is
			// dispatched to the handler being stopped.
			unregisterHeadsetPlugReceiver(mContext, mHeadsetReceiver);
			if (mHeadsetThread != null) {
				mHeadsetThread.getLooper().quit();
				try {
					// Waits at most 10 s for the thread to end.
					mHeadsetThread.join(SLEEP_TIME_JOIN_THREADEXIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHeadsetHandler = null;
			mHeadsetThread = null;
			mHeadsetReceiver = null;
		}

		// Focus is abandoned and headset handling torn down before the base release runs last.
		abandonAudioFocus();

		super.release();
	}

	@Override
	synchronized protected int Send(byte packType, byte[] data) {
		// Sending is refused with ERROR_CTRL_UNOPEN until the controller is opened. Focus is then
		// requested on every send, and a denial returns ERROR_CTRL_LOSSAUDIOFOCUS without sending.
		if (!mHaveOpened) {
			return ERROR_CTRL_UNOPEN;
		}

		if (!requestAudioFocus()) {
			return ERROR_CTRL_LOSSAUDIOFOCUS;
		}

		return super.Send(packType, data);
	}
};
