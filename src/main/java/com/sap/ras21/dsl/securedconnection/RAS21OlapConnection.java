/*
 * Feeds the OLAP secured-connection service with connection objects fetched through the provider,
 * using the enterprise session captured in serviceCreate. A current folder id can also be stored
 * and read back. getConnectionObject depends on serviceCreate having run first, because both
 * fields it reads are set only there.
 */
package com.sap.ras21.dsl.securedconnection;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.cms.services.olap.OlapCmsSecuredConnectionService;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.resources.Messages;
import com.businessobjects.sdk.plugin.desktop.commonconnection.ICommonConnection;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;

import java.io.Serializable;

public class RAS21OlapConnection extends OlapCmsSecuredConnectionService {

    private static final long serialVersionUID = 5552532373349874780L;
    private IEnterpriseSession enterpriseSession;
    private Provider provider;
    private ResourceID currentFolder;

    @Override
    public void serviceCreate(ServiceContext context)
            throws SecurityBaseException, ServiceException {
        super.serviceCreate(context);
        // Read from the service context's native session after super.serviceCreate has run.
        enterpriseSession = (IEnterpriseSession) getServiceContext()
                .getNativeSession().getSessionHandler(IEnterpriseSession.class);
        provider = ProviderFactory.getProvider(context);
    }
    
    /**
     * Stores the id as given with no validation; null is accepted and is also the value before any
     * call.
     */
    public void setCurrentFolder(final ResourceID resourceID) {
        currentFolder = resourceID;
    }

    public ResourceID getCurrentFolder() {
        return currentFolder;
    }
    
    @Override
    protected ICommonConnection getConnectionObject(ResourceID resourceID)
            throws SecuredConnectionException {
        final ICommonConnection io = provider.getInfoObject(enterpriseSession, resourceID.value());
        // A null lookup becomes a SecuredConnectionException carrying the resource id as its
        // message argument, so callers never get a null connection.
        if (null == io) {
            throw new SecuredConnectionException(
                    Messages.UNABLE_TO_RETRIEVE_SECURED_CONNECTION_FROM_CMS, new Serializable[] { resourceID });
        }
        return io;
    }

}
