/* Stand-in for the platform's UniverseSecurityProvider: a universe's security profiles and their principals. */
package com.businessobjects.mds.repository;

import com.businessobjects.mds.repository.exceptions.RepositoryException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UniverseSecurityProvider {
    List<FileInfo> getBusinessProfileInfos(ResourceID universeId) throws RepositoryException;

    List<FileInfo> getDataFoundationProfileInfos(ResourceID universeId) throws RepositoryException;

    boolean hasSecurityProfiles(ResourceID universeId);

    List<Principal> getAssignedPrincipals(ResourceID profileId) throws RepositoryException;

    List<FileInfo> getExplicitDataFoundationProfileInfos(ResourceID universeId, int userId) throws RepositoryException;

    List<FileInfo> getExplicitBusinessProfileInfos(ResourceID universeId, int userId) throws RepositoryException;

    Map<FileInfo, List<Integer>> getInheritedDataFoundationProfileInfos(ResourceID universeId, int userId)
            throws RepositoryException;

    Map<FileInfo, List<Integer>> getInheritedBusinessProfileInfos(ResourceID universeId, int userId)
            throws RepositoryException;

    Map<Integer, Set<Integer>> getUserSecurityProfiles(ResourceID universeId, int userId);
}
