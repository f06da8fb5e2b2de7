/* Stand-in for the platform's UniverseFile: a universe with its options, profiles and connections. */
package com.businessobjects.mds.repository;

import com.businessobjects.mds.repository.exceptions.RepositoryException;

import java.util.List;

public interface UniverseFile extends RepositoryFile {
    SecurityProfiles getDataSecurityProfileForSessionUserOptim();

    SecurityProfiles getBusinessSecurityProfileForUserOptim(int userId);

    List<DSPFile> getDataSecurityProfileForSessionUser() throws RepositoryException;

    List<BSPFile> getBusinessSecurityProfileForSessionUser() throws RepositoryException;

    List<BSPFile> getBusinessSecurityProfile() throws RepositoryException;

    List<DSPFile> getDataSecurityProfile() throws RepositoryException;

    DSOFile getDataSecurityOption() throws RepositoryException;

    BSOFile getBusinessSecurityOption() throws RepositoryException;

    List<ImmutableRepositoryConnection> getConnectionChildren(ConnectionKind connectionKind);

    boolean isMultiSource();

    boolean isOlap();

    boolean isRelational();

    boolean hasSecurityProfile();

    void linkToDataSecurityProfiles(List<DSPFile> endLinks, boolean replaceExistingLinks);

    void linkToBusinessSecurityProfiles(List<BSPFile> endLinks, boolean replaceExistingLinks);

    void linkToDataSecurityOptions(DSOFile endLink, boolean replaceExistingLinks);

    void linkToBusinessSecurityOptions(BSOFile endLink, boolean replaceExistingLinks);

    void unLinkToDataSecurityProfiles(List<DSPFile> endLinks);

    void unLinkToBusinessSecurityProfiles(List<BSPFile> endLinks);

    void unLinkToDataSecurityOptions(List<DSOFile> endLinks);

    void unLinkToBusinessSecurityOptions(List<BSOFile> endLinks);

    void unLinkToAllBusinessSecurityProfiles();

    void unLinkToAllDataSecurityProfiles();

    void unLinkToAllBusinessSecurityOptions();

    void unLinkToAllDataSecurityOptions();

    void createConnectionLinksTo(List<ResourceID> resIdEndLinks, boolean replaceExistingLinks);

    void deleteConnectionLinksTo(List<ImmutableRepositoryConnection> endLinks);

    void deleteAllConnectionLink();
}
