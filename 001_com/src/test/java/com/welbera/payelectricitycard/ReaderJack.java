package com.welbera.payelectricitycard;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.mt351.Mt351Reader;

/**
 * Plugs the MT351 reader stand-in into the headset jack: what the app plays through AudioTrack
 * goes to the reader, what it records through AudioRecord comes from it. Registered as a shadow
 * in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ReaderJack extends ShadowAudioTrack {
	static Mt351Reader reader;

	@RealObject
	AudioTrack track;

	/** A new reader (with the first card of data.json in it) in the jack. */
	public static Mt351Reader plugIn() {
		return plugIn(new Mt351Reader());
	}

	public static Mt351Reader plugIn(final Mt351Reader plugged) {
		reader = plugged;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int count, boolean blocking) {
				return plugged.record(buf, offset, count, record.getSampleRate());
			}
		});
		return plugged;
	}

	/**
	 * Runs the main looper, its clock going four times as fast as the real one, until the
	 * condition holds (the reader answers in real time), at most 60 s.
	 */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
	}

	@Implementation
	protected int native_write_short(short[] data, int offset, int count, int format, boolean blocking) {
		if (reader != null) {
			reader.played(data, offset, count, track.getSampleRate());
		}
		return count;
	}
}
