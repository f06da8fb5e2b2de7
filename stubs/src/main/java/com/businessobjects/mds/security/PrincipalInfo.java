/* Stand-in for the platform's PrincipalInfo: a user or group, ordered by principal id. */
package com.businessobjects.mds.security;

public interface PrincipalInfo extends Comparable<PrincipalInfo> {
    int getPrincipalId();
}
