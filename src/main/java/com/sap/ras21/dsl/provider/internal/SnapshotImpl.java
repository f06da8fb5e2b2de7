/*
 * Holds a fixed snapshot of universe, user and user-security information under one identifier, and
 * exposes it only through getters. The public constructor takes the identifier from
 * universeInfo.identify(), so universeInfo must be non-null there, while the package-private
 * constructor accepts any identifier. The serialize method passes the whole snapshot to
 * SerializationHelpers.
 */
package com.sap.ras21.dsl.provider.internal;

import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.provider.UniverseInfo;
import com.sap.ras21.dsl.provider.UserInfo;
import com.sap.ras21.dsl.provider.UserSecurityInfo;

import java.util.Date;

/**
 * Serializable Snapshot representation.
 */
public final class SnapshotImpl implements ProviderFactory.Snapshot {
    private final UniverseInfo universeInfo;
    private final UserInfo userInfo;
    private final UserSecurityInfo userSecurityInfo;
    private final String snapshotId;
  
    SnapshotImpl(String snapshotId, UniverseInfo universeInfo, UserInfo userInfo, UserSecurityInfo userSecurityInfo) {
        this.snapshotId = snapshotId;
        this.universeInfo = universeInfo;
        this.userInfo = userInfo;
        this.userSecurityInfo = userSecurityInfo;
    }
    
    public SnapshotImpl(UniverseInfo universeInfo, UserInfo userInfo, UserSecurityInfo userSecurityInfo) {
        this(universeInfo.identify(), universeInfo, userInfo, userSecurityInfo);
    }
    
    public Date getFetchTime() {
        // A new Date is built on each call from the universe's fetch time, read as milliseconds
        // since the epoch, so a caller changing the returned Date does not affect later calls.
        return new Date(universeInfo.getFetchTime());
    }

    public String identify() {
        return snapshotId;
    }

    public UniverseInfo getUniverseInfo() {
        return universeInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserSecurityInfo getUserSecurityInfo() {
        return userSecurityInfo;
    }

    public String[] serialize() {
        return SerializationHelpers.serialize(this);
    }
}
