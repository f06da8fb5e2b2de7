/* Stand-in for the platform's CMS repository base: a repository over one enterprise session. */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.mds.repository.DSLRepository;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

public abstract class DSLRepositoryImpl implements DSLRepository {
    private final IEnterpriseSession session;

    protected DSLRepositoryImpl(IEnterpriseSession session) {
        this.session = session;
    }

    /** The session's InfoStore. */
    public IInfoStore getInfostore() {
        try {
            return (IInfoStore) session.getService("InfoStore");
        } catch (SDKException e) {
            throw new RepositoryException(e);
        }
    }
}
