/* Stand-in for the platform's RepositoryException: an unchecked repository failure, with an optional message key. */
package com.businessobjects.mds.repository.exceptions;

import java.io.Serializable;
import java.util.Arrays;

public class RepositoryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RepositoryException(Throwable cause) {
        super(cause);
    }

    public RepositoryException(String messageKey, Serializable[] arguments, Throwable cause) {
        super(messageKey + " " + Arrays.toString(arguments), cause);
    }
}
