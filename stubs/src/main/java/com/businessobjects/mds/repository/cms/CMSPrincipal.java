/* Stand-in for the platform's CMSPrincipal: a user or group as the CMS names it. */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.mds.repository.Principal;

import java.io.Serializable;

public final class CMSPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int id;
    private final String kind;

    /** The CUID and description are taken but not kept: nothing reads them. */
    public CMSPrincipal(String name, String cuid, int id, String description, String kind) {
        this.name = name;
        this.id = id;
        this.kind = kind;
    }

    public int getID() {
        return id;
    }

    public String getBusinessName() {
        return name;
    }

    public String getKind() {
        return kind;
    }
}
