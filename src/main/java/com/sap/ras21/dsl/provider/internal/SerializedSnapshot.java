/*
 * Holds a snapshot ID and its already-serialized parts as a ProviderFactory.Snapshot, and records
 * when the object was created.
 */
package com.sap.ras21.dsl.provider.internal;

import com.sap.ras21.dsl.provider.ProviderFactory;

import java.util.Date;

public final class SerializedSnapshot implements ProviderFactory.Snapshot {

    /**
     * Set once at construction, so getFetchTime reports when this object was made, not when its
     * parts were produced.
     */
    private final Date fetchTime = new Date();
    private final String snapshotId;
    private final String serializedSnapshot[];

    public SerializedSnapshot(String snapshotId, String[] serializedSnapshot) {
        this.snapshotId = snapshotId;
        this.serializedSnapshot = serializedSnapshot;
    }

    // Returns the internal array without copying
    public String[] serialize() {
        return serializedSnapshot;
    }

    public String identify() {
        return snapshotId;
    }

    public Date getFetchTime() {
        return this.fetchTime;
    }
}
