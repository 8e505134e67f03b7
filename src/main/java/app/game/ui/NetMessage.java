package app.game.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the server link: a JSON object whose "type" key names its kind.
 */
public class NetMessage {

	final JSONObject json;

	NetMessage(JSONObject json) {
		this.json = json;
	}

	NetMessage(String type) {
		this.json = new JSONObject();
		try {
			this.json.put("type", type);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The "type" key; an empty string when it is absent.
	 */
	public String getType() {
		return this.json.optString("type");
	}

	/**
	 * Null when the key is absent or JSON null.
	 */
	public String getString(String key) {
		if (this.json.isNull(key)) {
			return null;
		}
		return this.json.optString(key);
	}

	/**
	 * 0 when the key is absent or not a number.
	 */
	public int getInt(String key) {
		return this.json.optInt(key);
	}
}
