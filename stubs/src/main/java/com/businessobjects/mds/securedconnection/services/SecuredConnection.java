/* Stand-in for the platform's secured connection: the connection object's CUID, name and kind, and its catalog. */
package com.businessobjects.mds.securedconnection.services;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.io.Serializable;

public final class SecuredConnection implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cuid;
    private final String name;
    private final String kind;
    private final String catalog;

    public SecuredConnection(IInfoObject connection, String catalog) {
        this.cuid = connection.getCUID();
        this.name = connection.getTitle();
        this.kind = connection.properties().getString(PropertyIDs.SI_SPECIFIC_KIND);
        this.catalog = catalog;
    }

    public String getCatalog() {
        return catalog;
    }

    @Override
    public String toString() {
        return name + " (" + cuid + ", " + kind + ")";
    }
}
