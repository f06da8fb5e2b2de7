/* Stand-in for the platform's CMSConnection: a connection read from its CMS object. */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.mds.repository.ImmutableRepositoryConnection;

import java.io.Serializable;

public final class CMSConnection implements ImmutableRepositoryConnection, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String cuid;
    private final int id;
    private final String kind;

    /** The description is taken but not kept: nothing reads it. */
    public CMSConnection(String name, String cuid, int id, String description, String kind) {
        this.name = name;
        this.cuid = cuid;
        this.id = id;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public String getCUID() {
        return cuid;
    }

    @Override
    public String toString() {
        return name + " (" + cuid + ", " + id + ", " + kind + ")";
    }
}
