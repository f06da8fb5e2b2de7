/* Stand-in for the platform's ConsumptionSecurityService: what the data layer asks about the session's user. */
package com.businessobjects.mds.security;

import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.mds.datasecurity.GroupMembership;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.toolkit.security.DataPrincipal;

import java.util.Locale;

public interface ConsumptionSecurityService {
    String getDBPassword();

    String getDBUser();

    Locale getPreferredViewingLocale();

    Locale getPrincipalLocale();

    String getPrincipalName();

    boolean isRefreshAllowed(ResourceID univResId, int userIdInt);

    boolean isAllowed(MetadataRight right, ResourceID resourceId);

    int getSID(ResourceID resourceID) throws RepositoryException;

    boolean getKeyOption(ResourceID univId);

    ManagedSession getSession();

    GroupMembership<PrincipalInfo> getGroupBranches();

    GroupMembership<Integer> getGroupBranchIds() throws SecurityException;

    GroupMembership<Integer> getGroupBranchIds(int userId);

    GroupMembership<Integer> getGroupBranchIds(PrincipalInfo principal) throws SecurityException;

    GroupMembership<PrincipalInfo> getGroupBranches(PrincipalInfo principal);

    int getUserLevel(PrincipalInfo principal, int univId);

    PrincipalInfo toPrincipalInfo(DataPrincipal dataPrincipal);
}
