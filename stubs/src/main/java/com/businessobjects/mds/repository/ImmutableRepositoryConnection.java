/* Stand-in for the platform's ImmutableRepositoryConnection: a connection as the repository lists it. */
package com.businessobjects.mds.repository;

public interface ImmutableRepositoryConnection {
    String getName();

    String getCUID();
}
