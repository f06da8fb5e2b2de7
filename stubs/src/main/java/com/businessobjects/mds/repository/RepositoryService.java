/* Stand-in for the platform's RepositoryService. */
package com.businessobjects.mds.repository;

public interface RepositoryService {
    DSLRepository getRepository(RepositoryKind repositoryKind);
}
