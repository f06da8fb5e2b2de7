/* Stand-in for the platform's ServiceException. */
package com.businessobjects.dsl.framework.service;

import com.businessobjects.dsl.framework.security.SecurityBaseException;

public class ServiceException extends SecurityBaseException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
