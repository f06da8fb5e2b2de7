/*
 * Feeds the Data Federator native secured-connection service with CMS objects looked up through
 * the provider. serviceCreate stores the enterprise session and the provider, and getInfoObject
 * and getCatalog both read them. Neither may run before serviceCreate, or the null provider field
 * throws NullPointerException.
 */
package com.sap.ras21.dsl.securedconnection;

import com.businessobjects.datafederator.nativeconnection.cms.IDfNativeInfoObject;
import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.cms.services.dfnative.DfNativeCmsSecuredConnectionService;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.businessobjects.mds.securedconnection.resources.Messages;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;

import java.io.Serializable;

public class RAS21DfNativeSecuredConnection extends
        DfNativeCmsSecuredConnectionService {

    private static final long serialVersionUID = 3814009206982204758L;
    private IEnterpriseSession enterpriseSession;
    private Provider provider;

    @Override
    public void serviceCreate(ServiceContext context)
            throws SecurityBaseException, ServiceException {
        super.serviceCreate(context);
        // Taken from the native session of the service context once super.serviceCreate has run.
        enterpriseSession = (IEnterpriseSession) getServiceContext()
                .getNativeSession().getSessionHandler(IEnterpriseSession.class);
        provider = ProviderFactory.getProvider(context);
    }

    protected IDfNativeInfoObject getInfoObject(ResourceID resourceID)
            throws SecuredConnectionException {
        // A missing object comes back as null and becomes a SecuredConnectionException whose
        // message argument is the requested resource id.
        final IDfNativeInfoObject io = provider.getInfoObject(enterpriseSession, resourceID.value());
        if (null == io) {
            throw new SecuredConnectionException(
                    Messages.UNABLE_TO_RETRIEVE_SECURED_CONNECTION_FROM_CMS,
                    new Serializable[] { resourceID });
        } 
        return io; 
    }

    protected String getCatalog(int connectionId) {
        // Two hops: the numeric connection id maps to the connection's CUID, which maps to the
        // CUID of its configuration object.
        final String connectionCUID = provider.getInfoObjectCUID(connectionId);
        final String cuid = provider.getConnectionConfiguration(connectionCUID);
        // With no configuration object there is no catalog, and null is returned without reading
        // any name.
        if (null == cuid) {
            return null;
        } 
        // The catalog is the SI_NAME property of the configuration object.
        return provider.getString(cuid, PropertyIDs.SI_NAME);
    }

}
