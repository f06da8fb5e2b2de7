/* Stand-in for the platform's CMSConnection: a connection read from its CMS object. */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.mds.repository.ImmutableRepositoryConnection;

import java.io.Serializable;

public final class CMSConnection implements ImmutableRepositoryConnection, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String cuid;

    /** The id, description and kind are taken but not kept: nothing reads them. */
    public CMSConnection(String name, String cuid, int id, String description, String kind) {
        this.name = name;
        this.cuid = cuid;
    }

    public String getName() {
        return name;
    }

    public String getCUID() {
        return cuid;
    }
}
