/*
 * Applies per-device audio tuning once per process. config looks up Build.MODEL in five
 * model-to-value tables, falls back to a default for each setting, and pushes each result to the
 * native setters.
 */
package com.welbera.audio;

import android.os.Build;

class Configuration {

	private static Configuration configuration;

	/**
	 * Pairs of model substring and value; entries are read two at a time.
	 */
	private static String[] FrequencyMap = {/* Model, Frequency, Model, Frequency, ... */
			"MI 2", "5",
			"V889", "9",
			"U817", "7",
			"T619", "7"
	};

	private static String[] AmplitudeMap = {/* Model, Amplitude, Model, Amplitude, ... */
			"TY6699", Short.toString(Short.MAX_VALUE)
	};

	private static String[] PreRecordMap = {/* Model, PreRecord Time, Model, PreRecord Time, ... */
			"YK810", "1000"
	};

	private static String[] EmptyMap = {/* Model, Empty Time, Model, Empty Time, ... */
			"ME811", "0"
	};

	private static String[] RubbisheMap = {/* Model, Rubbish Time, Model, Rubbish Time, ... */
	};


	private boolean isConfigured = false;

	private Configuration() {

	}

	/**
	 * Matches by substring, ignoring case, and the first pair wins. For example, model "Mi 2S"
	 * contains "MI 2", so frequency 5 is used instead of 4. An empty map always yields the
	 * default.
	 */
	private int findByMap(String[] map, int defaultValue) {
		int value = defaultValue;

		String model = Build.MODEL.toUpperCase();

		final int LENGTH = map.length;
		for (int i = 0; i < LENGTH; i += 2) {
			String mapModel = map[i];

			if (model.contains(mapModel.toUpperCase())) {
				value = Integer.parseInt(map[i + 1]);
				break;
			}
		}

		return value;
	}

	static Configuration getInstance() {
		if (null == configuration) {
			configuration = new Configuration();
		}

		return configuration;
	}

	void config() {
		// Later AudioController constructions skip the lookups, so settings changed afterwards
		// through AudioUtil survive.
		if (isConfigured) {
			return;
		}

		AudioComm.LoadLibrary();

		int value = findByMap(FrequencyMap, 4);
		AudioComm.SetCommFrequency(value);

		value = findByMap(AmplitudeMap, 24576);
		AudioComm.SetCommAmplitude((short) value);

		value = findByMap(PreRecordMap, 0);
		AudioComm.SetPreRecordTime(value);

		value = findByMap(EmptyMap, 400);
		AudioComm.SetEmptyLength(value);

		value = findByMap(RubbisheMap, 250);
		AudioComm.SetRubbishLength(value);

		isConfigured = true;
	}

}
