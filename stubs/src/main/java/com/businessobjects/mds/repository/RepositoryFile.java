/* Stand-in for the platform's RepositoryFile: a metadata file kept in the repository. */
package com.businessobjects.mds.repository;

import com.businessobjects.mds.repository.exceptions.RepositoryException;

import java.io.InputStream;
import java.util.Date;

public interface RepositoryFile {
    RepositoryFileType getFileType();

    /** The CUID of the info object the file is read from. */
    String getNestedInfoObjectCUID();

    InputStream getDataStream();

    Date getLastUpdateTime() throws RepositoryException;

    FileLockInfo getLockInfo() throws RepositoryException;
}
