/* Stand-in for the platform's IDSLMetaDataFile: a CMS object that holds a metadata file. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

import com.businessobjects.mds.repository.FileLockInfo;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

import java.io.InputStream;
import java.util.Date;

public interface IDSLMetaDataFile extends IInfoObject {
    InputStream getFrsContent() throws SLMetaDataInfoObjectException;

    Date getModificationDate();

    FileLockInfo getFileLockInfo() throws SLMetaDataInfoObjectException;

    String getDataDigest() throws SLMetaDataInfoObjectException;

    int getVersionNumber() throws SLMetaDataInfoObjectException;

    String getLastSubmitter();
}
