/* Stand-in for the platform's ISecRightsAdmin: answers right and limit checks. */
package com.crystaldecisions.sdk.occa.security;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.RightDescriptor;

public interface ISecRightsAdmin {
    /** 2 when granted, 1 otherwise. */
    int checkRight(RightDescriptor right, int principalId, int objectId) throws SDKException;

    ISecurityResult checkLimit(int limitId, String kind, int principalId, int objectId) throws SDKException;
}
