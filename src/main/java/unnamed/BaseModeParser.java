/*
 * Base for parsers that turn JSON text into a model. parse builds the root object and hands it to
 * the subclass's parseObject, which reads fields through the getters below.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModeParser<T extends BaseMode> {
	public BaseModeParser() {

	}

	/**
	 * 解析返回的json数据
	 */
	public T parse(String jsonString) {
		// Returns null when the text is not a valid JSON object; the JSONException is only logged
		// and never reaches the caller.
		T model = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			model = parseObject(jsonObject);
		} catch (JSONException e) {
			Logger.error("BaseModeParse", e.getMessage());
		}

		return model;
	}

	protected abstract T parseObject(JSONObject jsonObject);

	/**
	 * Each getter logs and returns a default instead of throwing when the key is missing or has
	 * the wrong type: an empty string here, 0 for int and double, and null for an object.
	 */
	protected String getString(JSONObject jsonObject, String name) {
		String value = "";
		try {
			value = jsonObject.getString(name);
		} catch (JSONException e) {
			Logger.error("BaseModeParse", e.getMessage());
		}

		return value;
	}

	protected int getInt(JSONObject jsonObject, String name) {
		int value = 0;
		try {
			value = jsonObject.getInt(name);
		} catch (JSONException e) {
			Logger.error("BaseModeParse", e.getMessage());
		}

		return value;
	}

	protected double getDouble(JSONObject jsonObject, String name) {
		double value = 0;
		try {
			value = jsonObject.getDouble(name);
		} catch (JSONException e) {
			Logger.error("BaseModeParse", e.getMessage());
		}

		return value;
	}

	protected JSONObject getJsonObject(JSONObject jsonObject, String name) {
		JSONObject value = null;
		try {
			value = jsonObject.getJSONObject(name);
		} catch (JSONException e) {
			Logger.error("BaseModeParse", e.getMessage());
		}

		return value;
	}

}
