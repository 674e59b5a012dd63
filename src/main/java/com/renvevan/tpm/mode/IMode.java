/*
 * Declares a serializable interface holding a result flag constant and two return-type codes.
 */
package com.renvevan.tpm.mode;

import java.io.Serializable;

public interface IMode extends Serializable {
    String RESULT_OK = "Y";

    int RETURN_TYPE = 0;
    int RETURN_TYPE_IGNORE = 99;
}
