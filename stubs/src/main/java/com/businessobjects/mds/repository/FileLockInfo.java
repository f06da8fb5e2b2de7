/* Stand-in for the platform's FileLockInfo: who holds the lock on a repository file, if anyone. */
package com.businessobjects.mds.repository;

import java.io.Serializable;

public final class FileLockInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String lockedBy;

    public FileLockInfo(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public boolean isLocked() {
        return null != lockedBy;
    }

    @Override
    public String toString() {
        return isLocked() ? "locked by " + lockedBy : "unlocked";
    }
}
