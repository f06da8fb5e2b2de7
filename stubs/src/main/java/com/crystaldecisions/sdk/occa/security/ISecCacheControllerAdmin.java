/* Stand-in for the platform's ISecCacheControllerAdmin: queues right and limit checks in a batch. */
package com.crystaldecisions.sdk.occa.security;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.RightDescriptor;

public interface ISecCacheControllerAdmin {
    void batch() throws SDKException;

    void cacheRight(RightDescriptor right, int principalId, int objectId) throws SDKException;

    void cacheLimit(int limitId, String kind, int principalId, int objectId) throws SDKException;

    void commit() throws SDKException;

    void rollback() throws SDKException;
}
