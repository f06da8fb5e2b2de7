/*
 * Stand-in for the platform's data-federation secured-connection base: answers from the
 * subclass's info object and the catalog it gives for that object's id.
 */
package com.businessobjects.mds.securedconnection.cms.services.dfnative;

import com.businessobjects.datafederator.nativeconnection.cms.IDfNativeInfoObject;
import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.services.DfNativeSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.SecuredConnection;

public abstract class DfNativeCmsSecuredConnectionService extends AbstractManagedService
        implements DfNativeSecuredConnectionService {
    private static final long serialVersionUID = 1L;

    public SecuredConnection getSecuredConnection(ResourceID resourceID) throws SecuredConnectionException {
        final IDfNativeInfoObject connection = getInfoObject(resourceID);
        return new SecuredConnection(connection, getCatalog(connection.getID()));
    }

    protected abstract IDfNativeInfoObject getInfoObject(ResourceID resourceID) throws SecuredConnectionException;

    protected abstract String getCatalog(int connectionId);
}
