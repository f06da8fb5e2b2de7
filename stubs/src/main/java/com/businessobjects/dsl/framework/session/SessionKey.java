/* Stand-in for the platform's SessionKey: identifies one session in its manager's cache. */
package com.businessobjects.dsl.framework.session;

import java.io.Serializable;

public final class SessionKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SessionType sessionType;
    private final String id;

    public SessionKey(SessionType sessionType, String id) {
        this.sessionType = sessionType;
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SessionKey && sessionType.equals(((SessionKey) obj).sessionType) && id.equals(((SessionKey) obj).id);
    }

    @Override
    public int hashCode() {
        return 31 * sessionType.hashCode() + id.hashCode();
    }
}
