/*
 * Answers universe security queries by passing each ResourceID's string value to the provider.
 * Lists of profile CUIDs are turned into FileInfo lists one CUID at a time. The two
 * inherited-profile queries throw UnsupportedOperationException instead of answering.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.FileInfo;
import com.businessobjects.mds.repository.Principal;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.UniverseSecurityProvider;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.sap.ras21.dsl.provider.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RAS21UniverseSecurityProvider implements UniverseSecurityProvider {

    private final Provider provider;

    RAS21UniverseSecurityProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public List<FileInfo> getBusinessProfileInfos(ResourceID universeId)
            throws RepositoryException {
        return createFileInfos(provider
                .getUniverseBusinessSecurityProfiles(universeId.value()));
    }

    @Override
    public List<FileInfo> getDataFoundationProfileInfos(ResourceID universeId)
            throws RepositoryException {
        return createFileInfos(provider
                .getUniverseDataSecurityProfiles(universeId.value()));
    }

    @Override
    public boolean hasSecurityProfiles(ResourceID universeId) {
        // True as soon as the provider lists any profile for the universe; the kind of profile
        // plays no part.
        return !provider.getUniverseSecurityProfiles(universeId.value())
                .isEmpty();
    }

    @Override
    public List<Principal> getAssignedPrincipals(ResourceID profileId)
            throws RepositoryException {
        return provider.getSecurityProfilePrincipals(profileId.value());
    }

    @Override
    public List<FileInfo> getExplicitDataFoundationProfileInfos(
            ResourceID universeId, int userId) throws RepositoryException {
        // "Explicit" here means assigned to the user id itself. The principal set is a singleton,
        // so profiles reached only through other principals in the user's family are left out.
        return createFileInfos(provider
                .getUniverseDataSecurityProfilesForPrincipals(
                        universeId.value(), Collections.singleton(userId)));
    }

    @Override
    public List<FileInfo> getExplicitBusinessProfileInfos(
            ResourceID universeId, int userId) throws RepositoryException {
        // Same singleton rule for business profiles.
        return createFileInfos(provider
                .getUniverseBusinessSecurityProfilesForPrincipals(
                        universeId.value(), Collections.singleton(userId)));
    }

    @Override
    public Map<FileInfo, List<Integer>> getInheritedDataFoundationProfileInfos(
            ResourceID universeId, int userId) throws RepositoryException {
        throw new UnsupportedOperationException("Unimplemented in DSL");
    }

    @Override
    public Map<FileInfo, List<Integer>> getInheritedBusinessProfileInfos(
            ResourceID universeId, int userId) throws RepositoryException {
        throw new UnsupportedOperationException("Unimplemented in DSL");
    }

    @Override
    public Map<Integer, Set<Integer>> getUserSecurityProfiles(
            ResourceID universeId, int userId) {
        // Widens the user to its principal family before the lookup, so the returned map can
        // involve principals other than userId.
        final Set<Integer> principals = provider.getPrincipalFamily(userId);
        return provider.getUniverseProfilePrincipals(universeId.value(),
                principals);

    }

    private List<FileInfo> createFileInfos(Collection<String> cuids) {
        // An empty input returns the shared immutable empty list, so callers must not add to the
        // result; any other input gets a new mutable list.
        if (cuids.isEmpty()) {
            return Collections.emptyList();
        }
        List<FileInfo> result = new ArrayList<>(cuids.size());
        // One provider call per CUID in the input's iteration order, so the result keeps that
        // order and the input's size.
        for (String cuid : cuids) {
            result.add(provider.getFileInfo(cuid));
        }
        return result;
    }
    
    
}
