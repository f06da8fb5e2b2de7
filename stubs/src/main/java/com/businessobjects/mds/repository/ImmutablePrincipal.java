/* Stand-in for the platform's ImmutablePrincipal: a user or group. */
package com.businessobjects.mds.repository;

public interface ImmutablePrincipal {
    int getID();

    String getBusinessName();

    String getKind();
}
