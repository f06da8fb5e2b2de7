/*
 * Feeds the relational secured-connection service with data connections looked up through the
 * provider. serviceCreate captures the enterprise session and the provider that getConnection
 * uses, so it has to run before any lookup. A current folder id can be stored alongside.
 */
package com.sap.ras21.dsl.securedconnection;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.cms.services.relational.RelationalCmsSecuredConnectionService;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.resources.Messages;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.connectivity.cis.plugin.api.IDataConnection;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;

public class RAS21RelationalConnection extends RelationalCmsSecuredConnectionService {
    private static final long serialVersionUID = 5956855694319532298L;
    private IEnterpriseSession enterpriseSession;
    private Provider provider;
    private ResourceID currentFolder;


    @Override
    public void serviceCreate(final ServiceContext context)
            throws ServiceException, SecurityBaseException {
        super.serviceCreate(context);
        // Taken from the service context's native session once the superclass has handled
        // creation.
        enterpriseSession = (IEnterpriseSession) getServiceContext().getNativeSession().getSessionHandler(IEnterpriseSession.class);
        provider = ProviderFactory.getProvider(context);
    }

    public ResourceID getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Stored unchecked; null is allowed and is the starting value.
     */
    public void setCurrentFolder(final ResourceID resourceID) {
        currentFolder = resourceID;
    }

    protected IDataConnection getConnection(ResourceID resourceID) throws SecuredConnectionException {
        // The lookup key is the string value of the resource id.
        final IDataConnection io = provider.getInfoObject(
                enterpriseSession, resourceID.value());
        if (null == io) {
            // A null lookup raises SecuredConnectionException with only the message key; no
            // resource id argument is attached here, unlike the OLAP and native services.
            throw new SecuredConnectionException(Messages.UNABLE_TO_RETRIEVE_SECURED_CONNECTION_FROM_CMS);
        } 
        return io;
    }
}
