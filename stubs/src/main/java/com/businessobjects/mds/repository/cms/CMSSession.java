/*
 * Stand-in for the platform's CMS session: keeps what it was built with, a map of session
 * properties the host can read back, and the services made for it.
 */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.NativeSession;
import com.businessobjects.dsl.framework.session.SessionKey;
import com.businessobjects.dsl.framework.session.SessionManager;
import com.businessobjects.dsl.framework.session.SessionManagerFactory;
import com.businessobjects.dsl.framework.session.SessionProperties;
import com.businessobjects.dsl.framework.session.SessionType;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CMSSession implements ManagedSession, Serializable {
    private static final long serialVersionUID = 1L;

    /** Makes the session object; createCmsSession hands it the key and everything else. */
    public interface SessionFactory {
        ManagedSession createSession(SessionKey sessionKey, String logonToken, String serializedSession,
                IEnterpriseSession enterpriseSession, String principalName, int principalIdentifier,
                Locale principalLocale, URI systemUri, SessionType sessionType, SessionManager sessionManager);
    }

    private final SessionKey sessionKey;
    private final String logonToken;
    private final transient IEnterpriseSession enterpriseSession;
    private final String principalName;
    private final int principalIdentifier;
    private final Locale principalLocale;
    private final SessionType sessionType;
    private final SessionProperties sessionProperties = new SessionProperties();
    private final transient Map<Class<?>, Object> services = new HashMap<>();

    protected CMSSession(SessionKey sessionKey, String logonToken, String serializedSession,
            IEnterpriseSession enterpriseSession, String principalName, int principalIdentifier,
            Locale principalLocale, URI systemUri, SessionType sessionType, SessionManager sessionManager) {
        this.sessionKey = sessionKey;
        this.logonToken = logonToken;
        this.enterpriseSession = enterpriseSession;
        this.principalName = principalName;
        this.principalIdentifier = principalIdentifier;
        this.principalLocale = principalLocale;
        this.sessionType = sessionType;
    }

    /**
     * Makes a new session key and has the factory build the session. The authentication type,
     * cluster name and serialized security arguments are not used by the stand-in.
     */
    public static ManagedSession createCmsSession(String logonToken, String serializedSession,
            IEnterpriseSession enterpriseSession, URI systemUri, String principalName, int principalIdentifier,
            Locale principalLocale, String authenticationType, String clusterName, String serializedSecurity,
            SessionManager sessionManager, SessionType sessionType, SessionFactory factory) {
        final SessionKey key = new SessionKey(sessionType, principalIdentifier + "/" + UUID.randomUUID());
        return factory.createSession(key, logonToken, serializedSession, enterpriseSession, principalName,
                principalIdentifier, principalLocale, systemUri, sessionType, sessionManager);
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public NativeSession getNativeSession() {
        return new NativeSession(Collections.<Class<?>, Object>singletonMap(IEnterpriseSession.class, enterpriseSession));
    }

    public synchronized <T> T getService(Class<T> type) throws SecurityBaseException {
        Object service = services.get(type);
        if (null == service) {
            service = SessionManagerFactory.createService(this, type);
            services.put(type, service);
        }
        return type.cast(service);
    }

    public SessionProperties getSessionProperties() {
        return sessionProperties;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public int getPrincipalIdentifier() {
        return principalIdentifier;
    }

    public Locale getPrincipalLocale() {
        return principalLocale;
    }

    /** True when the caller handed the enterprise session in, false when it was opened from a logon token. */
    public boolean isCreatedByNativeSession() {
        return null == logonToken;
    }
}
