/*
 * The base type of every mapped reply. It holds the error code, message and session id that Codec
 * fills in or saves, and ByteArrayMode wraps a raw reply body instead.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class BaseMode implements IMode {
	/**
	 * Keeps the given array reference as is.
	 */
	public static class ByteArrayMode extends BaseMode {
		private byte[] mByteArray;

		public ByteArrayMode(byte[] ba) {
			mByteArray = ba;
		}

		public byte[] getBytes() {
			return mByteArray;
		}
	}

	/**
	 * Common fields carried by every response type.
	 */
	public int error_code;
	public String error_msg;
	public String session_id;
}
