package unnamed;

import java.lang.reflect.Field;

/**
 * Turns a field into the key it is stored under.
 */
public interface NamingStrategy {
	String translateName(Field field);
}
