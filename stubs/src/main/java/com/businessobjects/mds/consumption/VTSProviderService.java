/* Stand-in for the platform's VTSProviderService: a universe's security key for a user. */
package com.businessobjects.mds.consumption;

import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;

public interface VTSProviderService {
    String getUserSecurityKey(ResourceID universeId, int userId) throws RepositoryException, SecurityException;
}
