/* Stand-in for the platform's DataPrincipal: a principal as the data layer names it. */
package com.businessobjects.mds.toolkit.security;

public final class DataPrincipal {
    private final String name;
    private final int id;
    private final boolean isUser;

    public DataPrincipal(String name, int id, boolean isUser) {
        this.name = name;
        this.id = id;
        this.isUser = isUser;
    }

    public String getPrincipalName() {
        return name;
    }

    public int getPrincipalId() {
        return id;
    }

    public boolean isUser() {
        return isUser;
    }
}
