/* Stand-in for the platform's SecurityBaseException: the base of the framework's checked exceptions. */
package com.businessobjects.dsl.framework.security;

public class SecurityBaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityBaseException(String message) {
        super(message);
    }

    public SecurityBaseException(Throwable cause) {
        super(cause);
    }
}
