/*
 * Stand-in for the platform's session-manager base: opens a session through the subclass's
 * createManagedSession and keeps a cache of sessions by key, guarded by a write lock.
 */
package com.businessobjects.dsl.framework.session;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractSessionManager implements SessionManager, Serializable {
    private static final long serialVersionUID = 1L;

    /** What a session is opened from: a native session handed in, or a logon token. */
    public static final class ManagedSessionBuilder {
        private final String logonToken;
        private final Object nativeSession;
        private final Locale defaultLocale;
        private final URI systemUri;

        ManagedSessionBuilder(String logonToken, Object nativeSession, Locale defaultLocale, URI systemUri) {
            this.logonToken = logonToken;
            this.nativeSession = nativeSession;
            this.defaultLocale = defaultLocale;
            this.systemUri = systemUri;
        }

        public String getLogonToken() {
            return logonToken;
        }

        public String getSerializedSession() {
            return null;
        }

        public Object getNativeSession() {
            return nativeSession;
        }

        public Locale getDefaultLocale() {
            return defaultLocale;
        }

        public URI getSystemUri() {
            return systemUri;
        }
    }

    private final Map<SessionKey, ManagedSession> sessions = new HashMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public ManagedSession openSession(Object nativeSession, Locale defaultLocale, URI systemUri) throws SessionException {
        return createManagedSession(new ManagedSessionBuilder(null, nativeSession, defaultLocale, systemUri));
    }

    public ManagedSession openSessionWithToken(String logonToken, Locale defaultLocale, URI systemUri) throws SessionException {
        return createManagedSession(new ManagedSessionBuilder(logonToken, null, defaultLocale, systemUri));
    }

    protected abstract ManagedSession createManagedSession(ManagedSessionBuilder managedSessionBuilder) throws SessionException;

    protected void writeLock() {
        lock.writeLock().lock();
    }

    protected void writeUnlock() {
        lock.writeLock().unlock();
    }

    protected void cache(ManagedSession session) {
        writeLock();
        try {
            sessions.put(session.getSessionKey(), session);
        } finally {
            writeUnlock();
        }
    }

    public void evict(ManagedSession session) {
        writeLock();
        try {
            sessions.remove(session.getSessionKey());
        } finally {
            writeUnlock();
        }
    }

    /** The cached session with that key, or null. */
    public ManagedSession getCachedSession(SessionKey key) {
        lock.readLock().lock();
        try {
            return sessions.get(key);
        } finally {
            lock.readLock().unlock();
        }
    }
}
