/* Stand-in for the platform's SecurityKeyService: the keys that tell which users may share cached data. */
package com.businessobjects.mds.consumption;

import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;

public interface SecurityKeyService {
    String getUserSecurityKey(ResourceID universeId, int userId) throws RepositoryException, SecurityException;

    String getQueryUserSecurityKey(ResourceID queryId, int userId) throws SecurityException;

    String getConnectionUserSecurityKey(ResourceID connectionId, int userId) throws SecurityException;
}
