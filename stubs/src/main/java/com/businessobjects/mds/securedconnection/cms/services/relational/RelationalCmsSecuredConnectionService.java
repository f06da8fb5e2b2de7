/* Stand-in for the platform's relational secured-connection base: answers from the subclass's connection. */
package com.businessobjects.mds.securedconnection.cms.services.relational;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.services.RelationalSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.SecuredConnection;
import com.sap.connectivity.cis.plugin.api.IDataConnection;

public abstract class RelationalCmsSecuredConnectionService extends AbstractManagedService
        implements RelationalSecuredConnectionService {
    private static final long serialVersionUID = 1L;

    public SecuredConnection getSecuredConnection(ResourceID resourceID) throws SecuredConnectionException {
        return new SecuredConnection(getConnection(resourceID), null);
    }

    protected abstract IDataConnection getConnection(ResourceID resourceID) throws SecuredConnectionException;
}
