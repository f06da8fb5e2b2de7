/*
 * Base class for repository files that each wrap a single info object. The wrapped collection's
 * first element is the file's info object. Its SI_CUID property keys every lookup into the
 * Provider, which is reached through the owning RAS21RepositoryImpl. Related files are resolved by
 * CUID through that repository, which builds a new file object on every lookup. Reads go either to
 * the info object (modification date, lock info) or to the provider (data stream, user id). Parent
 * folder, unlock and commit throw UnsupportedOperationException.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.FileLockInfo;
import com.businessobjects.mds.repository.ParameterSet;
import com.businessobjects.mds.repository.RepositoryFile;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.repository.RepositoryFolder;
import com.businessobjects.mds.repository.cms.RepositoryFileImpl;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLMetaDataFile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.SLMetaDataInfoObjectException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.Provider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base implementation for all RepositoryFile implementations under RAS21 Provider.
 */
abstract class AbstractFile<T extends IInfoObject> extends RepositoryFileImpl {
    /**
     * Used only to report failures while reading lock info.
     */
    private static final ILogger LOG = LoggerManager.getLogger(AbstractFile.class);

    AbstractFile(final RAS21RepositoryImpl repository, final IInfoObjects collection, final RepositoryFileType fileType) {
        super(repository, collection, fileType);
    }


    /**
     * Transient, so it is not serialized, and null means not yet loaded; if the superclass returns
     * null, it is fetched again on the next call.
     */
    private transient ParameterSet parameterSet = null;
    // Caches the parameter set obtained from the super class on first access.
    @Override
    public ParameterSet getParameterSet() throws RepositoryException {
        if (null == parameterSet) {
            parameterSet = super.getParameterSet();
        }
        return parameterSet;        
    }
    
    /**
     * @{inheritDoc}
     */
    public InputStream getDataStream() {
        // The provider opens the stream by this file's CUID rather than through the info object.
        return getProvider().openMetaDataStream(getCUID());
    }

    final <R extends RepositoryFile> R getFile(final String cuid) throws RepositoryException {
        // The cast to R is unchecked, so asking for the wrong file type surfaces as a
        // ClassCastException where the caller uses the result.
        return ((RAS21RepositoryImpl) repository).getFile(cuid); 
    }

    /**
     * Utility method to retrieve a collection of related files. 
     * 
     * @param cuids - list of CUIDs.
     * @param <R> the file type
     * @return the files for the given CUIDs
     * @throws RepositoryException
     */
    final <R extends RepositoryFile> List<R> getFiles(final List<String> cuids) throws RepositoryException {
        final int size = cuids.size();
        if (0 == size) {
            // Sizes 0 and 1 return immutable lists, while larger inputs return a new ArrayList, so
            // callers must not rely on being able to modify the result.
            return  Collections.emptyList();
        } else if (1 == size) {
            return Collections.singletonList(this.<R> getFile(cuids.get(0)));
        } else {
            final List<R> files = new ArrayList<R>(size);
            for (int i = 0; i < size; ++i) {
                files.add(this.<R> getFile(cuids.get(i)));
            }
            return files;
        }
    }

    final Provider getProvider() {
        return ((RAS21RepositoryImpl) this.repository).getProvider();
    }

    @SuppressWarnings("unchecked")
    final T getIO() {
        // Relies on the info object sitting at index 0, which is how
        // RAS21RepositoryImpl.toIOCollection fills the collection; the cast to T is unchecked.
        return (T) infoCollection.get(0);
    }

    final String getCUID() throws RepositoryException {
        // The CUID is read from the SI_CUID property and cast to String; it is the key passed to
        // all provider lookups.
        return (String) getIO().properties().getProperty(PropertyIDs.SI_CUID).getValue();
    }

    final Integer getUserId() {
        // Comes from the provider's current user information, not from the info object.
        return getProvider().getUserInfo().getUserId();
    }

    //
    // com.businessobjects.mds.repository.RepositoryFile implementation.
    //

    /**
     * @{inheritDoc}
     */
    public Date getLastUpdateTime() throws RepositoryException {
        // Assumes the info object implements IDSLMetaDataFile; any other type fails with
        // ClassCastException.
        return ((IDSLMetaDataFile) getIO()).getModificationDate(); 
    }

    /**
     * @{inheritDoc}
     */
    public RepositoryFolder getParentFolder() throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public FileLockInfo getLockInfo() throws RepositoryException {
        try {
            return ((IDSLMetaDataFile) getIO()).getFileLockInfo();
        } catch (final SLMetaDataInfoObjectException slie) {
            // Logs at error level only when it is enabled, then wraps the cause so callers only
            // see RepositoryException.
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to get file lock", slie);
            }
            throw new RepositoryException(slie);
        }
    }

    /**
     * @{inheritDoc}
     */
    public void unlock() throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @{inheritDoc}
     */
    public void commit() throws RepositoryException {
        throw new UnsupportedOperationException();
    }
}
