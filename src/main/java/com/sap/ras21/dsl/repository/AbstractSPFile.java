/*
 * Adds principal lookup to files whose info object is a security profile. Both principal getters
 * ask the Provider for the principals linked to this file's CUID. getAssignedPrincipals re-types
 * the provider's Principal list as ImmutablePrincipal through a raw-type cast, so no element is
 * checked at that point. Listing universes and every change to principal links throw
 * UnsupportedOperationException.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.ImmutablePrincipal;
import com.businessobjects.mds.repository.Principal;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.repository.SecurityProfile;
import com.businessobjects.mds.repository.UniverseFile;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLSecurityProfile;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.util.List;

/**
 * Base for SecurityProfileFile implementations under RAS21 Provider.
 */
abstract class AbstractSPFile<T extends IDSLSecurityProfile> extends AbstractFile<T> implements SecurityProfile {
    AbstractSPFile(final RAS21RepositoryImpl repository, final IInfoObjects collection, final RepositoryFileType fileType) {
        super(repository, collection, fileType);
    }

    public final List<ImmutablePrincipal> getAssignedPrincipals() throws RepositoryException {
        return (List<ImmutablePrincipal>) (List) getProvider().getSecurityProfilePrincipals(getCUID());
    }
    
    public final List<Principal> getPrincipalsOptim() {
        // Same provider call as getAssignedPrincipals, but the list keeps the provider's Principal
        // element type with no cast.
        return getProvider().getSecurityProfilePrincipals(getCUID());
    }

    /**
     * @{inheritDoc}
     */
    public List<UniverseFile> getUniverses() throws RepositoryException {
        // Not supported by this read-only view, like all the principal-link changes below.
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public void createPrincipalLinksTo(final List<ImmutablePrincipal> endLinks, final boolean replaceExistingLinks) {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public void deleteAllPrincipalLink() {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public void deletePrincipalLinksTo(final List<ImmutablePrincipal> endLinks) {
        throw new UnsupportedOperationException();
    }
}
