/*
 * Stand-in for the platform's CMS security-key service. Its base key is built from the groups the
 * user belongs to in the CMS, directly or through other groups, so users in the same groups share it.
 */
package com.businessobjects.mds.consumption;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.dsl.framework.session.SessionException;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public abstract class CMSSecurityKeyService extends AbstractManagedService implements SecurityKeyService, VTSProviderService {
    private static final long serialVersionUID = 1L;

    public String getUserSecurityKey(ResourceID universeId, int userId) throws RepositoryException, SecurityException {
        final InfoStore cms;
        try {
            cms = (InfoStore) ((IEnterpriseSession) getServiceContext().getNativeSession()
                    .getSessionHandler(IEnterpriseSession.class)).getService("InfoStore");
        } catch (SessionException | SDKException e) {
            throw new RepositoryException(e);
        }
        final Set<Integer> groups = new TreeSet<>(cms.principalFamily(userId));
        groups.remove(userId);
        return groups.stream().map(String::valueOf).collect(Collectors.joining(",", "groups:", ""));
    }
}
