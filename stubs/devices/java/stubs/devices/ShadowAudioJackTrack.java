/*
 * Stand-in support for the audio jack: Robolectric's ShadowAudioTrack hears only byte writes and
 * answers write(short[]) with 0, while the audio-jack library (PlayThread) writes 16-bit samples. This
 * shadow takes them as a real AudioTrack would: at the track's own pace, handed to the audio-data
 * listeners (ShadowAudioTrack.addAudioDataListener) as 16-bit little-endian PCM. Register it with
 * @Config(shadows = ShadowAudioJackTrack.class) where AudioJackReader is plugged in.
 */
package stubs.devices;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioTrack.class)
public class ShadowAudioJackTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		byte[] pcm = new byte[size * 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, size);
		int written = native_write_byte(pcm, 0, pcm.length, format, blocking);
		// This stub pauses even when blocking is false, whereas a real AudioTrack returns from a
		// non-blocking write at once.
		try {
			// A streaming track takes its samples as fast as it plays them.
			Thread.sleep(size * 1000L / track.getSampleRate());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return written < 0 ? written : written / 2;
	}
}
