/* Stand-in for the platform's SecurityProfile: a profile assigned to principals. */
package com.businessobjects.mds.repository;

import com.businessobjects.mds.repository.exceptions.RepositoryException;

import java.util.List;

public interface SecurityProfile {
    List<ImmutablePrincipal> getAssignedPrincipals() throws RepositoryException;
}
