/* Stand-in for the platform's managed-service base: keeps the context the service was created with. */
package com.businessobjects.dsl.framework.service;

import com.businessobjects.dsl.framework.security.SecurityBaseException;

import java.io.Serializable;

public abstract class AbstractManagedService implements Serializable {
    private static final long serialVersionUID = 1L;

    private ServiceContext serviceContext;

    /** Called once by the framework right after it creates the service. */
    public void serviceCreate(ServiceContext context) throws ServiceException, SecurityBaseException {
        this.serviceContext = context;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }
}
