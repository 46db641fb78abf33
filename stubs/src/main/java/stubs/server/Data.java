/*
 * Stand-in data: the back-end stand-in's in-memory state, seeded from stubs/data.json
 * (users, consumer accounts, cards, bills, orders). Services read and change it.
 */
package stubs.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Data {
	public final JSONObject root;

	private Data(JSONObject root) {
		this.root = root;
	}

	public static Data load() {
		try {
			InputStream in = Data.class.getResourceAsStream("/stubs/data.json");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new Data(new JSONObject(buf.toString("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data.json", e);
		}
	}
}
