/* Stand-in for the platform's SessionType: the scheme and connection mode a session serves. */
package com.businessobjects.dsl.framework.session;

import java.io.Serializable;
import java.util.Objects;

public final class SessionType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String scheme;
    private final String authentication;
    private final String connectionMode;

    SessionType(String scheme, String authentication, String connectionMode) {
        this.scheme = scheme;
        this.authentication = authentication;
        this.connectionMode = connectionMode;
    }

    public String getScheme() {
        return scheme;
    }

    public String getConnectionMode() {
        return connectionMode;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SessionType && scheme.equals(((SessionType) obj).scheme)
                && Objects.equals(authentication, ((SessionType) obj).authentication)
                && connectionMode.equals(((SessionType) obj).connectionMode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheme, authentication, connectionMode);
    }

    @Override
    public String toString() {
        return scheme + "/" + connectionMode;
    }
}
