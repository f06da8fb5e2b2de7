/*
 * Provides a CMS-backed session that carries a DSL provider, plus the factory and static builder
 * that create it. newRAS21Instance reads the user's id, name and locale from the enterprise
 * session and passes them, along with FACTORY, to CMSSession.createCmsSession. A provider can be
 * set only once per session. Setting it copies the user's PVL and database credentials into the
 * session properties. getProvider installs an empty default provider on first access if none was
 * set.
 */
package com.sap.ras21.dsl.session;

import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionException;
import com.businessobjects.dsl.framework.session.SessionKey;
import com.businessobjects.dsl.framework.session.SessionManager;
import com.businessobjects.dsl.framework.session.SessionManagerFactory;
import com.businessobjects.dsl.framework.session.SessionProperties;
import com.businessobjects.dsl.framework.session.SessionType;
import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.cms.CMSSession;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.UniverseInfo;
import com.sap.ras21.dsl.provider.UserInfo;
import com.sap.ras21.dsl.provider.UserSecurityInfo;
import com.sap.ras21.dsl.provider.internal.ProviderImpl;
import com.sap.ras21.dsl.provider.internal.SnapshotImpl;

import java.net.URI;
import java.util.Collections;
import java.util.Locale;

public final class RAS21Session extends CMSSession {
    private static final long serialVersionUID = -3002238141065748664L;
    private static final ILogger LOG = LoggerManager.getLogger(RAS21Session.class);

    /**
     * Factory handed to createCmsSession; it forwards every argument unchanged to the
     * package-private constructor, so sessions built through it are RAS21Session instances.
     */
    static final CMSSession.SessionFactory FACTORY = new CMSSession.SessionFactory() {
        public ManagedSession createSession(SessionKey sessionKey, String logonToken, String serializedSession,
                IEnterpriseSession enterpriseSession, String principalName, int principalIdentifier,
                Locale principalLocale, URI systemUri, SessionType sessionType, SessionManager sessionManager) {

            return new RAS21Session(sessionKey, logonToken, serializedSession, enterpriseSession,
                    principalName, principalIdentifier, principalLocale, systemUri, sessionType, sessionManager);
        }
    };

    static ManagedSession newRAS21Instance(String logonToken, String serializedSession,
                                     IEnterpriseSession enterpriseSession, Locale defaultLocale,
                                     URI systemUri, SessionManager sessionManager)
            throws SessionException {
        // The session type is built from the "cms" kind and the "ras21" name, with a null middle
        // argument.
        SessionType sessionType = SessionManagerFactory.createSessionType("cms", null, "ras21");

        int principalIdentifier;
        String principalName;
        Locale principalLocale;
        try {
            IUserInfo ui = enterpriseSession.getUserInfo();
            principalIdentifier = ui.getUserID();
            principalName = ui.getUserName();
            // A user flagged as using the default locale gets the caller's defaultLocale rather
            // than the locale stored on the user record.
            principalLocale = ui.isUserDefaultLocale() ? defaultLocale : ui.getLocale();
        } catch (SDKException e) {
            // Any SDK failure while reading user info aborts creation and is rethrown wrapped in a
            // RepositoryException.
            throw new RepositoryException(e);
        }

        return CMSSession.createCmsSession(logonToken, serializedSession, enterpriseSession,
                systemUri, principalName, principalIdentifier, principalLocale, null,
                null, null, sessionManager, sessionType, FACTORY);
    }

    /**
     * Stays null until setProvider or the lazy default in getProvider assigns it; after that it
     * never changes.
     */
    private Provider provider;

    RAS21Session(SessionKey sessionKey, String logonToken, String serializedSession,
                 IEnterpriseSession enterpriseSession, String principalName, int principalIdentifier,
                 Locale principalLocale, URI systemUri, SessionType sessionType,
                 SessionManager sessionManager) {
        super(sessionKey, logonToken, serializedSession, enterpriseSession, principalName,
                principalIdentifier, principalLocale, systemUri, sessionType, sessionManager);
    }

    public void setProvider(Provider provider) {
        // A second call throws even when it passes the same provider, so callers must set it
        // before anything calls getProvider.
        if (null != this.provider) {
            throw new IllegalStateException("Provider already set");
        }

        this.provider = provider;

        SessionProperties params = getSessionProperties();

        UserInfo userInfo = provider.getUserInfo();

        // Copies the PVL, database user and database password of the provider's user into the
        // session properties under the keys PVL, DBUSER and DBPASS.
        params.putSessionProperty("PVL", userInfo.getUserPVL());
        params.putSessionProperty("DBUSER", userInfo.getDBUser());
        params.putSessionProperty("DBPASS", userInfo.getDBPassword());
    }

    public Provider getProvider() {
        // The lazy default makes getProvider non-null for any session whose provider was never
        // set.
        if (null == provider) {
            if(LOG.isInfoEnabled()) {
                LOG.info("DSL Provider has not been set. Setting default empty provider.");
            }

            // The default snapshot has an empty universe, a user with this session's principal id
            // and locale, empty strings, and empty maps. It goes through setProvider, so the
            // session properties are filled the same way.
            setProvider(ProviderImpl.create(
                    new SnapshotImpl(
                            UniverseInfo.empty(),
                            new UserInfo(getPrincipalIdentifier(), "", "", getPrincipalLocale(), Collections.EMPTY_MAP),
                            new UserSecurityInfo( Collections.EMPTY_MAP, Collections.EMPTY_MAP)
                    )
            ));
        }

        return provider;
    }

    /**
     * A session counts as shared exactly when it was not created by a native session.
     */
    boolean isSharedBySessionManager() {
        return !isCreatedByNativeSession();
    }
}
