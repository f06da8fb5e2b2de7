/*
 * Creates RAS21Session instances for the CMS session framework. newSession delegates to
 * RAS21Session.newRAS21Instance and passes this manager in. createManagedSession builds each
 * session under the write lock and evicts it from the cache right away when it is shared.
 */
package com.sap.ras21.dsl.session;

import com.businessobjects.dsl.framework.session.AbstractSessionManager;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionException;
import com.businessobjects.mds.repository.cms.CMSSessionManager;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

import java.net.URI;
import java.util.Locale;

public final class RAS21SessionManager extends CMSSessionManager {
    private static final long serialVersionUID = -8881541388265518903L;

    protected ManagedSession newSession(String logonToken, String serializedSession,
                                        IEnterpriseSession enterpriseSession, Locale defaultLocale,
                                        URI systemUri) throws SessionException {
        return RAS21Session.newRAS21Instance(logonToken, serializedSession, enterpriseSession,
                defaultLocale, systemUri, this);
    }

    @Override
    protected ManagedSession createManagedSession(AbstractSessionManager.ManagedSessionBuilder managedSessionBuilder)
            throws SessionException {
        // Do not keep the session in the cache when it is shared
        writeLock();
        try {
            // The cast throws ClassCastException if the base class returns a ManagedSession of
            // another type.
            RAS21Session managedSession = (RAS21Session) super.createManagedSession(managedSessionBuilder);
            if (managedSession.isSharedBySessionManager())
                evict(managedSession);
            return managedSession;
        } finally {
            // Runs even when creation, the cast or eviction throws, so the lock is always
            // released.
            writeUnlock();
        }
    }
}
