/*
 * Stand-in data: the back-end stand-in's in-memory state, seeded from stubs/data.json
 * (users, consumer accounts, cards, bills, orders). Services read and change it.
 */
package stubs.server;

import org.json.JSONObject;

import java.io.InputStream;

public class Data {
	public final JSONObject root;

	private Data(JSONObject root) {
		this.root = root;
	}

	public static Data load() {
		try {
			InputStream in = Data.class.getResourceAsStream("/stubs/data.json");
			String text = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return new Data(new JSONObject(text));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data.json", e);
		}
	}
}
