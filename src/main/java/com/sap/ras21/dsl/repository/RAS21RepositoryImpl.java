/*
 * Resolves resource ids to repository file objects for the RAS21 provider. Each lookup fetches the
 * info object from the Provider with the session and wraps it in a fresh infostore collection. It
 * then picks a file class by the info object's interface. Nothing is cached: every call returns a
 * new file object that reaches back through this repository for the provider. The security
 * provider is also rebuilt on each call around the same Provider. Folder navigation, commit and
 * the typed BSO/BSP/DSO/DSP getters throw UnsupportedOperationException, so files are obtained
 * through getFile or getUniverseFile.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.BSOFile;
import com.businessobjects.mds.repository.BSPFile;
import com.businessobjects.mds.repository.DSOFile;
import com.businessobjects.mds.repository.DSPFile;
import com.businessobjects.mds.repository.RepositoryFile;
import com.businessobjects.mds.repository.RepositoryFolder;
import com.businessobjects.mds.repository.RepositoryKind;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.UniverseFile;
import com.businessobjects.mds.repository.UniverseSecurityProvider;
import com.businessobjects.mds.repository.cms.DSLRepositoryImpl;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityOptions;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityProfile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityOptions;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityProfile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLUniverse;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.sap.ras21.dsl.provider.Provider;

/**
 * RepositoryFile registry implementation for RAS21 Provider.
 */
class RAS21RepositoryImpl extends DSLRepositoryImpl {
    /**
     * Receives the assertion raised for unknown info object types.
     */
    private static final ILogger LOG = LoggerManager.getLogger(RAS21RepositoryImpl.class);
    
    private final Provider provider;
    private final IEnterpriseSession enterpriseSession;

    /**
     * Constructs a RAS21RepositoryImpl on the specified session and RepositoryKind.
     * 
     */
    RAS21RepositoryImpl(final Provider provider, final IEnterpriseSession enterpriseSession, final RepositoryKind repositoryKind) {
        super(enterpriseSession);
        // Kept apart from the superclass because createFile passes it to provider.getInfoObject.
        this.enterpriseSession = enterpriseSession;
        this.provider = provider;
    }

    public UniverseSecurityProvider getUniverseSecurityProvider() {
        // A new security provider is built on each call; all of them share this repository's
        // Provider.
        return new RAS21UniverseSecurityProvider(provider);
    }

    public UniverseFile getUniverseFile(final ResourceID universeID) throws RepositoryException {
        // Fails with ClassCastException when the id resolves to a file that does not implement
        // UniverseFile, for example a security options file.
        return (UniverseFile) getFile(universeID.value());
    }
    
    public RepositoryFile getFile(final ResourceID resourceID) throws RepositoryException {
        return getFile(resourceID.value());
    }
    
    <R extends RepositoryFile> R getFile(final String resourceID) {
        // The cast to R is unchecked; the caller's expected type is only checked where the result
        // is used.
        return (R) createFile(resourceID);
    }
    
    final Provider getProvider() {
        return provider;
    }
    
    //
    // Utility methods.
    ///
    private RepositoryFile createFile(final String resourceID) {
        // The first matching instanceof wins, so an info object implementing several of these
        // interfaces gets the earliest type listed. Any other type, or no info object, is reported
        // through the assertion, then rejected with UnsupportedOperationException.
        final IInfoObject io = provider.getInfoObject(enterpriseSession, resourceID);
        // The collection is built before the type check, so it is empty when the provider returns
        // no info object; that case then fails every instanceof test and goes to the else branch.
        final IInfoObjects ios = toIOCollection(io);
        if (io instanceof IDSLUniverse) {
            return new RAS21UniverseFile(this, ios);
        } else if (io instanceof IDSLBusinessSecurityOptions) {
            return new RAS21BSOFile(this, ios);
        } else if (io instanceof IDSLDataSecurityOptions) {
            return new RAS21DSOFile(this, ios);
        } else if (io instanceof IDSLBusinessSecurityProfile) {
            return new RAS21BSPFile(this, ios);
        } else if (io instanceof IDSLDataSecurityProfile) {
            return new RAS21DSPFile(this, ios);
        } else {
            // For a missing object the message reads "Unknown RepositoryFile type: no info object
            // for " followed by the id; otherwise it names the info object's class.
            final String msg = "Unknown RepositoryFile type: " + (null == io ? "no info object for " + resourceID : io.getClass());
            LOG.assertTrue(false, msg);
            throw new UnsupportedOperationException(msg);
        }
    }

    private IInfoObjects toIOCollection(final IInfoObject io) {
        // Each file gets its own collection from the infostore, holding at most one info object.
        final IInfoObjects ios = getInfostore().newInfoObjectCollection();
        if (null != io) {
            ios.add(io);
        }
        return ios;
    }

    //
    // com.businessobjects.mds.repository.DSLRepository implementation.
    //

    /**
     * @{inheritDoc}
     */
    public void commit(final IInfoObjects collection) throws RepositoryException {
        // Writes are not supported; all files from this repository are read-only views.
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public RepositoryFolder getFolderForUniqueID(final String cuid) {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public RepositoryFolder getRootFolder() throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public BSOFile getBSOFile(final ResourceID bsoID) throws RepositoryException {
        // Even though createFile builds these file types, the typed getters throw; use
        // getFile(ResourceID) and cast the result instead.
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public BSPFile getBSPFile(final ResourceID bspID) throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public DSOFile getDSOFile(final ResourceID dsoID) throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public DSPFile getDSPFile(final ResourceID dspID) throws RepositoryException {
        throw new UnsupportedOperationException();
    }
}
