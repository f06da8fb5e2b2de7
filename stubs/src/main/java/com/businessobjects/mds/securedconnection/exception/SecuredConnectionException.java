/* Stand-in for the platform's SecuredConnectionException: a message key and its arguments. */
package com.businessobjects.mds.securedconnection.exception;

import java.io.Serializable;
import java.util.Arrays;

public class SecuredConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecuredConnectionException(String messageKey) {
        super(messageKey);
    }

    public SecuredConnectionException(String messageKey, Serializable[] arguments) {
        super(messageKey + " " + Arrays.toString(arguments));
    }
}
