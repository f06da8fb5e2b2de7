/* Stand-in for the platform's SessionException. */
package com.businessobjects.dsl.framework.session;

import com.businessobjects.dsl.framework.security.SecurityBaseException;

public class SessionException extends SecurityBaseException {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }

    public SessionException(Throwable cause) {
        super(cause);
    }
}
