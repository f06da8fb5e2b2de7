/* Stand-in for the platform's OLAP secured-connection base: answers from the subclass's connection object. */
package com.businessobjects.mds.securedconnection.cms.services.olap;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.services.OlapSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.SecuredConnection;
import com.businessobjects.sdk.plugin.desktop.commonconnection.ICommonConnection;

public abstract class OlapCmsSecuredConnectionService extends AbstractManagedService implements OlapSecuredConnectionService {
    private static final long serialVersionUID = 1L;

    public SecuredConnection getSecuredConnection(ResourceID resourceID) throws SecuredConnectionException {
        return new SecuredConnection(getConnectionObject(resourceID), null);
    }

    protected abstract ICommonConnection getConnectionObject(ResourceID resourceID) throws SecuredConnectionException;
}
