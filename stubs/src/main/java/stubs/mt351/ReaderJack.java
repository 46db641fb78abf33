/*
 * Stand-in part: the phone's headset jack with the MT351 reader stand-in (Mt351Reader) plugged in,
 * a Robolectric shadow of AudioTrack registered in robolectric.properties for the tests and the
 * start. What the app plays through AudioTrack goes to the reader, what it records through
 * AudioRecord comes from it. From the start a reader with the first card of data.json is in the
 * jack; an empty jack records silence in real time, as a microphone with nothing plugged does.
 */
package stubs.mt351;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ReaderJack extends ShadowAudioTrack {
	static Mt351Reader reader = new Mt351Reader();

	@RealObject
	AudioTrack track;

	/** A new reader (with the first card of data.json in it) in the jack. */
	public static Mt351Reader plugIn() {
		return plugIn(new Mt351Reader());
	}

	/** Puts the reader in the jack; null leaves the jack empty. */
	public static Mt351Reader plugIn(Mt351Reader plugged) {
		reader = plugged;
		return plugged;
	}

	/** The app opens its audio output: from then on its audio input records from the jack. */
	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int count, boolean blocking) {
				Mt351Reader plugged = reader;
				if (plugged != null) {
					return plugged.record(buf, offset, count, record.getSampleRate());
				}
				try {
					Thread.sleep(1000L * count / record.getSampleRate());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				java.util.Arrays.fill(buf, offset, offset + count, (short) 0);
				return count;
			}
		});
		return ShadowAudioTrack.native_get_min_buff_size(sampleRate, channelCount, audioFormat);
	}

	@Implementation
	protected int native_write_short(short[] data, int offset, int count, int format, boolean blocking) {
		Mt351Reader plugged = reader;
		if (plugged != null) {
			plugged.played(data, offset, count, track.getSampleRate());
		}
		return count;
	}
}
