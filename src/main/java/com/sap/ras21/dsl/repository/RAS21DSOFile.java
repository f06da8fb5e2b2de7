/*
 * Repository file for a data security options info object. It only fixes the file type to
 * DATA_SECURITY_OPTIONS. RAS21RepositoryImpl creates it when the info object implements
 * IDSLDataSecurityOptions.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.DSOFile;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityOptions;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

/**
 * DSOFile implementation under RAS21 Provider.
 */
public class RAS21DSOFile extends AbstractFile<IDSLDataSecurityOptions> implements DSOFile {
    public RAS21DSOFile(final RAS21RepositoryImpl repository, final IInfoObjects collection) {
        super(repository, collection, RepositoryFileType.DATA_SECURITY_OPTIONS);
    }
}
