/*
 * Repository file for a business security options info object. It adds nothing to AbstractFile
 * beyond fixing the file type. RAS21RepositoryImpl creates it when the info object implements
 * IDSLBusinessSecurityOptions.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.BSOFile;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityOptions;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

/**
 * BSOFile implementation under RAS21 Provider.
 */
public class RAS21BSOFile extends AbstractFile<IDSLBusinessSecurityOptions> implements BSOFile {
    public RAS21BSOFile(final RAS21RepositoryImpl repository, final IInfoObjects collection) {
        super(repository, collection, RepositoryFileType.BUSINESS_SECURITY_OPTIONS);
    }
}
