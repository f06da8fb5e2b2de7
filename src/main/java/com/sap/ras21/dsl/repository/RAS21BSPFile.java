/*
 * Repository file for a business security profile. It gets principal lookup from AbstractSPFile
 * and fixes the file type to BUSINESS_SECURITY_PROFILE. RAS21RepositoryImpl creates it for
 * IDSLBusinessSecurityProfile info objects.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.BSPFile;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityProfile;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

/**
 * BSPFile implementation under RAS21 Provider.
 */
public class RAS21BSPFile extends AbstractSPFile<IDSLBusinessSecurityProfile> implements BSPFile {
    public RAS21BSPFile(final RAS21RepositoryImpl repository, final IInfoObjects ios) {
        super(repository, ios, RepositoryFileType.BUSINESS_SECURITY_PROFILE);
    }
}
