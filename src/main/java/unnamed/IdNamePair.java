/*
 * Serializable holder of a string id and name, also used as a base class.
 */
package unnamed;

import java.io.Serializable;

public class IdNamePair implements Serializable {
    public String id;
    public String name;
}
