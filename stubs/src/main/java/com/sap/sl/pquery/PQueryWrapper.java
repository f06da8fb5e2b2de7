/* Stand-in for the platform's PQueryWrapper: a persistent query's connection and view. */
package com.sap.sl.pquery;

import java.io.Serializable;

public class PQueryWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private String connectionCUID;
    private String queryView;

    public String getConnectionCUID() {
        return connectionCUID;
    }

    public void setConnectionCUID(String connectionCUID) {
        this.connectionCUID = connectionCUID;
    }

    public String getQueryView() {
        return queryView;
    }

    public void setQueryView(String queryView) {
        this.queryView = queryView;
    }
}
