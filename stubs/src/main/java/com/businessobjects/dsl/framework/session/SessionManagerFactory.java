/*
 * Stand-in for the platform's factory: makes the session manager registered for a scheme and
 * connection mode (once, from its class name) and the services registered for a session.
 */
package com.businessobjects.dsl.framework.session;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;

import java.util.HashMap;
import java.util.Map;

public final class SessionManagerFactory {
    private static final Map<SessionType, SessionManager> MANAGERS = new HashMap<>();

    private SessionManagerFactory() {
    }

    public static SessionType createSessionType(String scheme, String authentication, String connectionMode) {
        return new SessionType(scheme, authentication, connectionMode);
    }

    public static synchronized SessionManager getSessionManager(String scheme, String connectionMode) throws SessionException {
        final SessionType type = createSessionType(scheme, null, connectionMode);
        SessionManager manager = MANAGERS.get(type);
        if (null == manager) {
            final SessionContribution.Registration registration = SessionContribution.find(
                    SessionContribution.SESSION_PROVIDER, "", scheme, connectionMode);
            if (null == registration) {
                throw new SessionException("No session provider registered for " + type);
            }
            try {
                manager = (SessionManager) newInstance(registration.className);
            } catch (ReflectiveOperationException e) {
                throw new SessionException(e);
            }
            MANAGERS.put(type, manager);
        }
        return manager;
    }

    /** A new service of the class registered for the type on the session's scheme and connection mode. */
    public static <T> T createService(ManagedSession session, Class<T> type) throws SecurityBaseException {
        final SessionType sessionType = session.getSessionType();
        final SessionContribution.Registration registration = SessionContribution.find(SessionContribution.SERVICE,
                type.getName(), sessionType.getScheme(), sessionType.getConnectionMode());
        if (null == registration) {
            throw new ServiceException("No service registered for " + type.getName() + " on " + sessionType);
        }
        final AbstractManagedService service;
        try {
            service = (AbstractManagedService) newInstance(registration.className);
        } catch (ReflectiveOperationException e) {
            throw new ServiceException(e);
        }
        service.serviceCreate(new ServiceContext(session));
        return type.cast(service);
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
