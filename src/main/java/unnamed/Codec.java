/*
 * Turns a request object into UTF-8 form parameters, sends them over HttpURLConnection to the
 * action's url, and maps the reply body into a BaseMode. Each public method chains call, which
 * builds the parameters and reads the body, with one of two mappers. parse runs a caller-given
 * parser and then copies in the common fields; map uses Gson with the given type. Both save a
 * non-blank reply session id in the product prefs. Each instance sends the session id that was
 * stored when the instance was constructed.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renvevan.tpm.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request object to the url of its action and maps the reply. The request's fields go out
 * as UTF-8 form parameters, with the stored session id added; encode posts them, decode sends them
 * as a query string. Every method returns null when the call fails or the reply cannot be read.
 */
public class Codec {
    /**
     * In seconds. call multiplies it by 1000, so the default gives 15000 ms for connecting and
     * 15000 ms for reading.
     */
    private int timeout = 15;
    private Gson converter = new Gson();
    /** Read when the request is made, so a logout right after sending still sends the session it ends. */
    private String sessionId = App.getProductPrefs().getSessionId();

    public static Codec create() {
        return new Codec();
    }

    /**
     * Connect and read timeout, in seconds.
     */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public BaseMode encode(ApiAction action, Object data, BaseModeParser<? extends BaseMode> parser) {
        return parse(call(action, data, true), parser);
    }

    public BaseMode decode(ApiAction action, Object data, BaseModeParser<? extends BaseMode> parser) {
        return parse(call(action, data, false), parser);
    }

    public BaseMode encode(ApiAction action, Object data, Class<? extends BaseMode> type) {
        return map(call(action, data, true), type);
    }

    public BaseMode decode(ApiAction action, Object data, Class<? extends BaseMode> type) {
        return map(call(action, data, false), type);
    }

    /**
     * A parser that returns null yields null, and the session is not updated.
     */
    private BaseMode parse(byte[] reply, BaseModeParser<? extends BaseMode> parser) {
        if (reply == null) {
            return null;
        }
        try {
            String text = new String(reply, "UTF-8");
            BaseMode result = parser.parse(text);
            if (result != null) {
                // The parsers read only their own keys, so the common fields are taken here.
                BaseMode common = converter.fromJson(text, BaseMode.class);
                result.error_code = common.error_code;
                result.error_msg = common.error_msg;
                result.session_id = common.session_id;
                keepSession(result);
            }
            return result;
        } catch (IOException | JsonParseException | NumberFormatException e) {
            Logger.error("Codec", e);
            return null;
        }
    }

    private BaseMode map(byte[] reply, Class<? extends BaseMode> type) {
        if (reply == null) {
            return null;
        }
        // The raw-bytes type skips JSON entirely, so its session id is never read or saved.
        if (type == BaseMode.ByteArrayMode.class) {
            return new BaseMode.ByteArrayMode(reply);
        }
        try {
            BaseMode result = converter.fromJson(new String(reply, "UTF-8"), type);
            keepSession(result);
            return result;
        } catch (IOException | JsonParseException | NumberFormatException e) {
            Logger.error("Codec", e);
            return null;
        }
    }

    private void keepSession(BaseMode result) {
        // A blank or missing id never overwrites the stored one.
        if (result != null && !StringUtils.isBlank(result.session_id)) {
            App.getProductPrefs().saveSessionId(result.session_id);
        }
    }

    /**
     * Example: a request whose p_id_arr is "1,2", with stored session "s", gives
     * p_id_arr=1%2C2&session_id=s. Null fields are left out and other values go through
     * String.valueOf. With no data and no session, the result is empty.
     */
    private String buildParams(Object data) throws IOException, IllegalAccessException {
        StringBuilder params = new StringBuilder();
        if (data != null) {
            for (Field field : fieldsOf(data.getClass())) {
                Object value = field.get(data);
                if (value != null) {
                    appendParam(params, field.getName(), String.valueOf(value));
                }
            }
        }
        if (!StringUtils.isBlank(sessionId)) {
            appendParam(params, "session_id", sessionId);
        }
        return params.toString();
    }

    /**
     * Non-static fields of the class and its superclasses, made accessible.
     */
    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks from the given class up to, but not including, Object. Field order follows
        // getDeclaredFields, which the platform does not fix.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Without this check, static constants and synthetic fields, such as an inner
                // class's reference to its outer instance, would be sent as parameters.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Name and value are each URL-encoded as UTF-8, so a space becomes + and & becomes %26.
     */
    private static void appendParam(StringBuilder params, String name, String value) throws IOException {
        if (params.length() > 0) {
            params.append('&');
        }
        params.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Returns the reply body, or null on any failure.
     */
    private byte[] call(ApiAction action, Object data, boolean post) {
        HttpURLConnection connection = null;
        try {
            String params = buildParams(data);
            String url = action.getUrl();
            // A GET with no parameters gets no bare question mark.
            if (!post && params.length() > 0) {
                url += "?" + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setUseCaches(false);
            if (post) {
                byte[] body = params.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the body without buffering it first and needs the
                // exact byte count. The length is therefore taken from the encoded bytes, not from
                // the string.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // An HTTP error status makes getInputStream throw IOException, which ends in null just
            // like a network failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            in.close();
            return buffer.toByteArray();
        } catch (IOException | IllegalAccessException e) {
            Logger.error("Codec", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including failures.
                connection.disconnect();
            }
        }
    }
}
