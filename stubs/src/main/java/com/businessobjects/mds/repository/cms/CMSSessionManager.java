/*
 * Stand-in for the platform's CMS session manager: logs on with the logon token when no
 * enterprise session was handed in, has the subclass make the session and caches it by key.
 */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.dsl.framework.session.AbstractSessionManager;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.SessionMgr;

import java.net.URI;
import java.util.Locale;

public abstract class CMSSessionManager extends AbstractSessionManager {
    private static final long serialVersionUID = 1L;

    @Override
    protected ManagedSession createManagedSession(ManagedSessionBuilder builder) throws SessionException {
        IEnterpriseSession enterpriseSession = (IEnterpriseSession) builder.getNativeSession();
        if (null == enterpriseSession) {
            try {
                enterpriseSession = SessionMgr.logonWithToken(builder.getLogonToken());
            } catch (SDKException e) {
                throw new SessionException(e);
            }
        }
        final ManagedSession session = newSession(builder.getLogonToken(), builder.getSerializedSession(),
                enterpriseSession, builder.getDefaultLocale(), builder.getSystemUri());
        cache(session);
        return session;
    }

    protected abstract ManagedSession newSession(String logonToken, String serializedSession,
            IEnterpriseSession enterpriseSession, Locale defaultLocale, URI systemUri) throws SessionException;
}
