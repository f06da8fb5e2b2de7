/*
 * Stand-in for the platform's sign-in service. Logon by user name gives a session for that user
 * with no password (a plain sign-in stand-in); each session hands out a logon token that opens a
 * new session for the same user.
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.occa.security.ISecurityInfoMgr;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.crystaldecisions.sdk.occa.security.internal.SecurityInfoMgr;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.crystaldecisions.sdk.framework.internal.IEnterpriseSessionSecurity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions and tokens exist only inside this JVM: each token maps to the session that issued it in
 * a static map and never expires or runs out, unlike the platform, whose CMS issues and checks
 * logon tokens with limited lifetimes.
 */
public final class SessionMgr {
    private static final Map<String, Session> TOKENS = new ConcurrentHashMap<>();

    private SessionMgr() {
    }

    /**
     * Takes the store itself in place of a CMS name and an authentication type, and logs on as the
     * first user whose SI_NAME equals the name exactly.
     */
    public static IEnterpriseSession logon(InfoStore cms, String userName) throws SDKException {
        final PropertyBag user = cms.findUser(userName);
        if (null == user) {
            throw new SDKException("Logon failed: no user " + userName);
        }
        return new Session(cms, user);
    }

    public static IEnterpriseSession logonWithToken(String token) throws SDKException {
        final Session session = null == token ? null : TOKENS.get(token);
        if (null == session) {
            throw new SDKException("Logon failed: unknown logon token");
        }
        return new Session(session.cms, session.user);
    }

    private static final class Session implements IEnterpriseSession, IEnterpriseSessionSecurity {
        private final InfoStore cms;
        private final PropertyBag user;
        private final ISecurityInfoMgr securityInfoMgr;

        Session(InfoStore cms, PropertyBag user) {
            this.cms = cms;
            this.user = user;
            this.securityInfoMgr = new SecurityInfoMgr(cms);
        }

        public Object getService(String name) throws SDKException {
            if (!"InfoStore".equals(name)) {
                throw new SDKException("No such service: " + name);
            }
            return cms;
        }

        public IUserInfo getUserInfo() {
            final String locale = user.getString(IDHelper.nameToID("locale"));
            return new IUserInfo() {
                public int getUserID() {
                    return user.getInt(PropertyIDs.SI_ID);
                }

                public String getUserName() {
                    return user.getString(PropertyIDs.SI_NAME);
                }

                public Locale getLocale() {
                    return null == locale ? Locale.getDefault() : Locale.forLanguageTag(locale);
                }

                public boolean isUserDefaultLocale() {
                    return null == locale;
                }
            };
        }

        public ISecurityInfoMgr getSecurityInfoMgr() {
            return securityInfoMgr;
        }

        public String getLogonToken() {
            final String token = UUID.randomUUID().toString();
            TOKENS.put(token, this);
            return token;
        }

        public Object getSecuritySession() {
            return this;
        }
    }
}
