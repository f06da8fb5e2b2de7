/*
 * Repository file for a data security profile. It adds connection lookup to the principal lookup
 * inherited from AbstractSPFile. Connections are fetched from the Provider by CUID and connection
 * kind. Every change to connection links throws UnsupportedOperationException.
 */
package com.sap.ras21.dsl.repository;

import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.DSPFile;
import com.businessobjects.mds.repository.ImmutableRepositoryConnection;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityProfile;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.util.List;

/**
 * DSPFile implementation under RAS21 Provider.
 */
public class RAS21DSPFile extends AbstractSPFile<IDSLDataSecurityProfile> implements DSPFile {
    public RAS21DSPFile(final RAS21RepositoryImpl repository, final IInfoObjects collection) {
        super(repository, collection, RepositoryFileType.DATA_SECURITY_PROFILE);
    }

    /**
     * @{inheritDoc}
     */
    public List<ImmutableRepositoryConnection> getConnectionChildren(final ConnectionKind connectionKind) {
        // The key is the CUID from getNestedInfoObjectCUID, not the getCUID value used for
        // principals and data streams.
        return getProvider().getRelatedRepositoryConnections(getNestedInfoObjectCUID(), connectionKind);
    }

    public void createConnectionLinksTo(final List<ResourceID> resIdEndLinks, final boolean replaceExistingLinks) {
        // Connection links can only be read here; creating, deleting and clearing them all throw.
        throw new UnsupportedOperationException();
    }

    public void deleteConnectionLinksTo(final List<ImmutableRepositoryConnection> endLinks) {
        throw new UnsupportedOperationException();
    }

    public void deleteAllConnectionLink() {
        throw new UnsupportedOperationException();
    }
}
