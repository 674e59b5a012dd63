/*
 * URL-encodes text with UTF-8, so a space becomes a plus sign. If the charset were unsupported,
 * the input would come back unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextEncoder {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
