/* Stand-in for the platform's DSLRepository: the files and universe security of one repository. */
package com.businessobjects.mds.repository;

import com.businessobjects.mds.repository.exceptions.RepositoryException;

public interface DSLRepository {
    RepositoryFile getFile(ResourceID resourceID) throws RepositoryException;

    UniverseSecurityProvider getUniverseSecurityProvider();
}
