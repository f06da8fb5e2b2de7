/* Stand-in for the platform's SessionManager: opens sessions from a native session or a logon token. */
package com.businessobjects.dsl.framework.session;

import java.net.URI;
import java.util.Locale;

public interface SessionManager {
    ManagedSession openSession(Object nativeSession, Locale defaultLocale, URI systemUri) throws SessionException;

    ManagedSession openSessionWithToken(String logonToken, Locale defaultLocale, URI systemUri) throws SessionException;
}
