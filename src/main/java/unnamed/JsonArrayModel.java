/*
 * Parser for responses whose top level is a JSON array: parse reads the text as an array and
 * passes it to the subclass's parseArray.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonArrayModel<T extends BaseMode> extends BaseModeParser<T> {

	public JsonArrayModel() {
	}

	@Override
	public T parse(String jsonString) {
		T model = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			model = parseArray(jsonArray);
		} catch (JSONException e) {
			// A text that is not a JSON array yields null, with only a stack trace printed.
			e.printStackTrace();
		}

		return model;
	}

	protected abstract T parseArray(JSONArray jsonArray);

	@Override
	protected T parseObject(JSONObject jsonObject) {
		return null;
	}
}
