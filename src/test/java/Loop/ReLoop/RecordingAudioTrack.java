/*
 * Keeps each chunk of shorts written to any AudioTrack in one static list, which all() joins in
 * write order; a test clears the list when it needs to measure one stretch of playback alone.
 */
package Loop.ReLoop;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

/** The device's part: keeps what the app writes to an AudioTrack, which Robolectric's own shadow drops. */
@Implements(AudioTrack.class)
public class RecordingAudioTrack extends ShadowAudioTrack {
	static final List<short[]> written = new ArrayList<>();

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		// The chunk is copied so that later reuse of the caller's buffer cannot change what was
		// recorded.
		short[] copy = new short[size];
		System.arraycopy(data, offset, copy, 0, size);
		synchronized (written) {
			written.add(copy);
		}
		// Reports every short as written.
		return size;
	}

	static short[] all() {
		synchronized (written) {
			int length = 0;
			for (short[] part : written) length += part.length;
			short[] out = new short[length];
			int at = 0;
			for (short[] part : written) {
				System.arraycopy(part, 0, out, at, part.length);
				at += part.length;
			}
			return out;
		}
	}
}
