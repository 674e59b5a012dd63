/*
 * A model that exposes a string key through getKey.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public interface KeyedMode extends IMode{
	String getKey();
}
