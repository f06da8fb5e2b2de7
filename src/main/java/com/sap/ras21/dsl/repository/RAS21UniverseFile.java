/*
 * Presents a universe stored in the CMS as a read-only UniverseFile, answering each query by
 * asking the provider with the universe's CUID. The security profile lookups all follow one path.
 * The user's principal family is fetched first. The provider then returns the CUIDs of profiles
 * assigned to any principal in it, and those CUIDs become repository files through the inherited
 * getFile or getFiles. Universe kind flags are read from the parameter set. Every link, unlink and
 * connection-link mutator throws UnsupportedOperationException, so links can be read through this
 * type but never changed.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.BSOFile;
import com.businessobjects.mds.repository.BSPFile;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.DSOFile;
import com.businessobjects.mds.repository.DSPFile;
import com.businessobjects.mds.repository.ImmutableRepositoryConnection;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.SecurityProfile;
import com.businessobjects.mds.repository.SecurityProfiles;
import com.businessobjects.mds.repository.UniverseFile;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLUniverse;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.util.List;
import java.util.Set;

public class RAS21UniverseFile extends AbstractFile<IDSLUniverse> implements
        UniverseFile {

    public RAS21UniverseFile(RAS21RepositoryImpl repository,
            IInfoObjects collection) {
        // The file type is fixed to UNIVERSE for every instance; the repository and info object
        // collection go straight to AbstractFile.
        super(repository, collection, RepositoryFileType.UNIVERSE);
    }

    @Override
    public SecurityProfiles getDataSecurityProfileForSessionUserOptim() {
        // Uses the family rather than the bare user id, so profiles assigned to any principal in
        // that family count, not only those assigned to the session user directly.
        final Set<Integer> principals = getProvider().getPrincipalFamily(getUserId());
        // The CUID list is fetched once, here; the returned view reads this snapshot and never
        // asks the provider for assignments again.
        final List<String> profiles = getProvider().getUniverseDataSecurityProfilesForPrincipals(getCUID(), principals);
        // A lazy view: size comes from the CUID list, and each profile file is resolved only when
        // getSecurityProfile is called for it.
        return new SecurityProfiles() {

            @Override
            public int size() {
                return profiles.size();
            }

            @Override
            public SecurityProfile getSecurityProfile(int i) {
                // Resolves the i-th CUID on every call with no caching here. An index outside
                // 0..size()-1 throws IndexOutOfBoundsException from the list, and a CUID whose
                // file is not a SecurityProfile throws ClassCastException.
                return (SecurityProfile) RAS21UniverseFile.this.getFile(profiles.get(i));
            }

        };
    }

    /**
     * Same lazy view as the data variant, for business profiles. The principal family is built
     * from userId, which must be the snapshot's user.
     */
    @Override
    public SecurityProfiles getBusinessSecurityProfileForUserOptim(int userId) {
        final Set<Integer> principals = getProvider().getPrincipalFamily(userId);
        final List<String> profiles = getProvider().getUniverseBusinessSecurityProfilesForPrincipals(getCUID(), principals);
        return new SecurityProfiles() {

            @Override
            public int size() {
                return profiles.size();
            }

            @Override
            public SecurityProfile getSecurityProfile(int i) {
                // Same per-call resolution and cast as the data view, so a business profile CUID
                // must also resolve to a SecurityProfile.
                return (SecurityProfile) RAS21UniverseFile.this.getFile(profiles.get(i));
            }

        };
    }

    @Override
    public List<DSPFile> getDataSecurityProfileForSessionUser()
            throws RepositoryException {
        // Eager counterpart of the Optim method: getFiles resolves every profile CUID during this
        // call, even if the caller reads only one.
        final Set<Integer> principals = getProvider().getPrincipalFamily(getUserId());
        final List<String> profiles = getProvider().getUniverseDataSecurityProfilesForPrincipals(getCUID(), principals);
        return getFiles(profiles);
    }

    @Override
    public List<BSPFile> getBusinessSecurityProfileForSessionUser()
            throws RepositoryException {
        final Set<Integer> principals = getProvider().getPrincipalFamily(getUserId());
        final List<String> profiles = getProvider().getUniverseBusinessSecurityProfilesForPrincipals(getCUID(), principals);
        return getFiles(profiles);
    }

    @Override
    public List<BSPFile> getBusinessSecurityProfile()
            throws RepositoryException {
        // No principal filter, so this returns every business profile on the universe whoever the
        // session user is.
        final List<String> profiles = getProvider().getUniverseBusinessSecurityProfiles(getCUID());
        return getFiles(profiles);
    }

    @Override
    public List<DSPFile> getDataSecurityProfile() throws RepositoryException {
        // Likewise unfiltered: every data security profile of the universe.
        final List<String> profiles = getProvider().getUniverseDataSecurityProfiles(getCUID());
        return getFiles(profiles);
    }

    @Override
    public DSOFile getDataSecurityOption() throws RepositoryException {
        final String options = getProvider().getUniverseDataSecurityOption(getCUID());
        // A null CUID means the universe has no data security option, and null is returned instead
        // of an exception.
        if (null == options) {
            return null;
        }
        // The option CUID must resolve to a DSOFile, or the cast throws ClassCastException.
        return (DSOFile) getFile(options);
    }

    @Override
    public BSOFile getBusinessSecurityOption() throws RepositoryException {
        final String options = getProvider().getUniverseBusinessSecurityOption(getCUID());
        // Same null rule as the data option: no business option yields null.
        if (null == options) {
            return null;
        }
        return (BSOFile) getFile(options);
    }

    @Override
    public List<ImmutableRepositoryConnection> getConnectionChildren(
            ConnectionKind connectionKind) {
        // Fully delegated; the connection kind is passed to the provider unchanged.
        return getProvider().getRelatedRepositoryConnections(getCUID(), connectionKind);
    }

    @Override
    public boolean isMultiSource() {
        // Compares against a literal, so a missing parameter (null) yields false, and so does any
        // spelling other than exactly "true", e.g. "TRUE".
        return "true".equals(getParameterSet().getParameterValue("MultiSource"));
    }

    @Override
    public boolean isOlap() {
        // isOlap and isRelational read the same UniverseType value, so at most one is true, and a
        // missing or different value makes both false.
        return "Olap".equals(getParameterSet().getParameterValue("UniverseType"));
    }

    @Override
    public boolean isRelational() {
        return "Relational".equals(getParameterSet().getParameterValue("UniverseType"));
    }

    @Override
    public boolean hasSecurityProfile() {
        // Constant false, no matter what profiles the provider holds for this universe.
        return false;
    }

    @Override
    public void linkToDataSecurityProfiles(List<DSPFile> endLinks, boolean replaceExistingLinks) {
        // Each link and unlink method below rejects every call whatever its arguments, so code
        // that mutates security links through this type gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void linkToBusinessSecurityProfiles(List<BSPFile> endLinks, boolean replaceExistingLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void linkToDataSecurityOptions(DSOFile endLink, boolean replaceExistingLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void linkToBusinessSecurityOptions(BSOFile endLink, boolean replaceExistingLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToDataSecurityProfiles(List<DSPFile> endLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToBusinessSecurityProfiles(List<BSPFile> endLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToDataSecurityOptions(List<DSOFile> endLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToBusinessSecurityOptions(List<BSOFile> endLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToAllBusinessSecurityProfiles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToAllDataSecurityProfiles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToAllBusinessSecurityOptions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unLinkToAllDataSecurityOptions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createConnectionLinksTo(List<ResourceID> resIdEndLinks, boolean replaceExistingLinks) {
        // Connection link changes are rejected the same way, up to and including
        // deleteAllConnectionLink.
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteConnectionLinksTo(List<ImmutableRepositoryConnection> endLinks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAllConnectionLink() {
        throw new UnsupportedOperationException();
    }

}
