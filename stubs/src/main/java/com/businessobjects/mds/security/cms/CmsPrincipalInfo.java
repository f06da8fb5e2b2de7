/* Stand-in for the platform's CmsPrincipalInfo: equal and ordered by principal id. */
package com.businessobjects.mds.security.cms;

import com.businessobjects.mds.security.PrincipalInfo;

import java.io.Serializable;

public final class CmsPrincipalInfo implements PrincipalInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int id;
    private final boolean isUser;

    public CmsPrincipalInfo(String name, int id, boolean isUser) {
        this.name = name;
        this.id = id;
        this.isUser = isUser;
    }

    public int getPrincipalId() {
        return id;
    }

    public int compareTo(PrincipalInfo other) {
        return Integer.compare(id, other.getPrincipalId());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PrincipalInfo && id == ((PrincipalInfo) obj).getPrincipalId();
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return (isUser ? "user " : "group ") + id + (null == name ? "" : " " + name);
    }
}
