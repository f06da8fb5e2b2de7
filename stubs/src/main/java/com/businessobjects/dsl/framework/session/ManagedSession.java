/* Stand-in for the platform's ManagedSession: a session and the services made for it. */
package com.businessobjects.dsl.framework.session;

import com.businessobjects.dsl.framework.security.SecurityBaseException;

public interface ManagedSession {
    SessionKey getSessionKey();

    SessionType getSessionType();

    NativeSession getNativeSession();

    /**
     * The service registered for the type on this session's scheme and connection mode, made on
     * first use; one instance per type per session.
     */
    <T> T getService(Class<T> type) throws SecurityBaseException;
}
