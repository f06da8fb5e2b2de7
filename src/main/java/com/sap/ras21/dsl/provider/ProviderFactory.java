/*
 * Hands out Provider instances and converts between snapshots and providers. A provider is either
 * read from a RAS21Session or built by ProviderImpl.create from a SnapshotImpl. getSnapshot wraps
 * serialized string arrays in a SerializedSnapshot, and deploy turns any other Snapshot into a
 * SnapshotImpl before installing a provider built from it on the session.
 */
package com.sap.ras21.dsl.provider;

import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionException;
import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.ras21.dsl.provider.internal.ProviderImpl;
import com.sap.ras21.dsl.provider.internal.SerializationHelpers;
import com.sap.ras21.dsl.provider.internal.SerializedSnapshot;
import com.sap.ras21.dsl.provider.internal.SnapshotImpl;
import com.sap.ras21.dsl.session.RAS21Session;

import java.util.Date;

public final class ProviderFactory {

    private static final ILogger LOG = LoggerManager.getLogger(ProviderFactory.class);

    public static Provider getProvider(ServiceContext context) throws RepositoryException {
        return getProvider(context.getSession());
    }

    public static Provider getProvider(ManagedSession session) throws RepositoryException {
        // The cast throws ClassCastException for any session that is not a RAS21Session.
        return ((RAS21Session)session).getProvider();
    }

    public static Provider getProvider(Snapshot snapshot) {
    	// ProviderImpl.create accepts only SnapshotImpl, and unlike deploy this method has no
    	// session to deserialize with, so any other snapshot is logged and rejected.
    	if (!(snapshot instanceof SnapshotImpl)) {
    		String msg = "Can only get a provider from a SnapshotImpl";
    		if (LOG.isErrorEnabled()) {
    			LOG.error(msg);
    		}
    		throw new IllegalArgumentException(msg);    		
    	}
        return ProviderImpl.create((SnapshotImpl)snapshot);
    }
    
    /**
     * The array is changed in place: element 0 is pooled together with the id, the rest by value
     * alone, and that same array is wrapped in the returned snapshot.
     */
    public static Snapshot getSnapshot(String id, String metadata[]) {
        for (int m=0; m<metadata.length; m++){
            // pool each value in case it repeats
            if (0 == m) {
                metadata[m] = SerializationHelpers.getPooledString(id, metadata[m]);
            }
            else {
                metadata[m] = SerializationHelpers.getPooledString(metadata[m]);
            }
        }
        return new SerializedSnapshot(id, metadata);
    }

    public static void deploy(ManagedSession session, Snapshot snapshot) {
        if (!(snapshot instanceof SnapshotImpl)) {
            try {
				// Deserialization needs the enterprise session behind the managed session; both
				// failure kinds are logged and rethrown as RepositoryException.
				snapshot = SerializationHelpers.deserialize((IEnterpriseSession)session.getNativeSession().getSessionHandler(IEnterpriseSession.class), snapshot);
			} catch (SDKException e) {
	            if (LOG.isErrorEnabled()) {
	                LOG.error("Failed to deserialize snapshot", e);
	            }
	            throw new RepositoryException(e);
			} catch (SessionException e) {
	            if (LOG.isErrorEnabled()) {
	                LOG.error("Failed to extract native session to deserialize snapshot", e);
	            }
	            throw new RepositoryException(e);				
			}
        }
        ((RAS21Session)session).setProvider(ProviderImpl.create(((SnapshotImpl)snapshot)));
    }

    public static interface Snapshot {
        Date getFetchTime();
        String identify();
        String[] serialize();
    }

    private ProviderFactory() {
    }

}
