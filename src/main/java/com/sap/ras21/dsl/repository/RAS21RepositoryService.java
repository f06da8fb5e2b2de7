/*
 * A managed service that hands out one RAS21RepositoryImpl per RepositoryKind. serviceCreate must
 * run first: it takes the enterprise session from the native session, gets the Provider from
 * ProviderFactory and creates the cache. Before that, getRepository throws NullPointerException
 * when it synchronizes on the null map. Repositories are created lazily while holding the cache's
 * lock, so concurrent first calls for one kind share a single instance. Lookup by root folder URI
 * throws UnsupportedOperationException.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.mds.repository.DSLRepository;
import com.businessobjects.mds.repository.RepositoryKind;
import com.businessobjects.mds.repository.RepositoryService;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;

import java.net.URI;
import java.util.EnumMap;
import java.util.Map;

/**
 * RepositoryService implementation for RAS21 Provider.
 */
public class RAS21RepositoryService extends AbstractManagedService implements RepositoryService {
    private static final long serialVersionUID = -3067715474335396953L;

    private Provider provider;
    private IEnterpriseSession enterpriseSession;
    private Map<RepositoryKind, DSLRepository> repositoryCache;
    
    /**
     * @{inheritDoc}
     */
    @Override
    public void serviceCreate(final ServiceContext context) throws ServiceException, SecurityBaseException {
        super.serviceCreate(context);
        // The session handler is looked up by the IEnterpriseSession class and cast to it; every
        // repository built later shares it.
        this.enterpriseSession = (IEnterpriseSession) getServiceContext().getNativeSession().getSessionHandler(IEnterpriseSession.class);
        this.provider = ProviderFactory.getProvider(context);
        // EnumMap rejects null keys, so getRepository(null) finds nothing, builds a repository and
        // then throws NullPointerException on put.
        this.repositoryCache = new EnumMap<RepositoryKind, DSLRepository>(RepositoryKind.class);
    }

    /**
     * @{inheritDoc}
     */
    public DSLRepository getPublishingRepository() {
        return getRepository(RepositoryKind.PUBLISHING);
    }

    /**
     * @{inheritDoc}
     */
    public DSLRepository getAuthoringRepository() {
        return getRepository(RepositoryKind.AUTHORING);
    }

    /**
     * @{inheritDoc}
     */
    public DSLRepository getRepository(final RepositoryKind repositoryKind) {
        // The map is not thread-safe itself, so both the check and the insert run under its lock.
        synchronized (repositoryCache) {
            DSLRepository repository = repositoryCache.get(repositoryKind);
            if (null == repository) {
                // The new repository is assigned and cached in one step; later calls with the same
                // kind return this instance.
                repositoryCache.put(repositoryKind, repository = new RAS21RepositoryImpl(provider, enterpriseSession, repositoryKind));
            }
            return repository;
        }
    }

    /**
     * @{inheritDoc}
     */
    public DSLRepository getRepository(final URI rootFolderPath) {
        throw new UnsupportedOperationException();
    }
}
