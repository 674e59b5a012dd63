/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as 32 uppercase hex characters. A
 * null input, or an encoding or algorithm failure, returns the input unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5(String input) {
		String key = input;
		if (input != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("md5");
				messageDigest.update(input.getBytes("UTF-8"));
				key = toHex(messageDigest.digest());
			} catch (UnsupportedEncodingException e) {
				Logger.e("CryptTool", e);
			} catch (NoSuchAlgorithmException e) {
				Logger.e("CryptTool", e);
			}
		}
		return key;
	}

    private static String toHex(byte[] buf) {
        String tmpStr = new String();
        for (byte b : buf) {
            // The & 0xF masks off sign extension. For example, byte 0xA7 is -89, which shifts to
            // -6 and masks to 10, giving 'A' and then '7'.
            tmpStr += "0123456789ABCDEF".charAt((b >> 4) & 0xF);
            tmpStr += "0123456789ABCDEF".charAt(b & 0xF);
        }
        return tmpStr;
    }

}
