/*
 * Stand-in for the platform's security info manager over the stand-in CMS. Checks queued with
 * cacheRight / cacheLimit inside a batch are answered on commit and dropped on rollback; a check
 * answers the same whether its right or limit was cached or not.
 */
package com.crystaldecisions.sdk.occa.security.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.RightDescriptor;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.occa.security.ILimitResult;
import com.crystaldecisions.sdk.occa.security.ISecCacheControllerAdmin;
import com.crystaldecisions.sdk.occa.security.ISecRightsAdmin;
import com.crystaldecisions.sdk.occa.security.ISecurityInfoMgr;
import com.crystaldecisions.sdk.occa.security.ISecurityResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SecurityInfoMgr implements ISecurityInfoMgr, ISecCacheControllerAdmin, ISecRightsAdmin {

    /** One check: a right (or a limit when isLimit) of a principal on an object. */
    private static final class Check {
        private final boolean isLimit;
        private final int id;
        private final int principalId;
        private final int objectId;
        /** The same text for the same check, so a cached answer is found again. */
        private final String key;

        Check(boolean isLimit, int id, int principalId, int objectId) {
            this.isLimit = isLimit;
            this.id = id;
            this.principalId = principalId;
            this.objectId = objectId;
            this.key = (isLimit ? "limit " : "right ") + id + " of " + principalId + " on " + objectId;
        }

        int answer(InfoStore store) {
            return isLimit ? store.maxLimit(id, principalId, objectId) : store.checkRight(id, principalId, objectId);
        }
    }

    private final InfoStore store;
    private final Map<String, Integer> cache = new HashMap<>();
    private List<Check> batch;

    public SecurityInfoMgr(InfoStore store) {
        this.store = store;
    }

    public ISecCacheControllerAdmin getSecCacheAdmin() {
        return this;
    }

    public ISecRightsAdmin getRightsAdmin() {
        return this;
    }

    public void batch() throws SDKException {
        if (null != batch) {
            throw new SDKException("A batch is already open");
        }
        batch = new ArrayList<>();
    }

    private void queue(Check check) throws SDKException {
        if (null == batch) {
            throw new SDKException("No batch is open");
        }
        batch.add(check);
    }

    public void cacheRight(RightDescriptor right, int principalId, int objectId) throws SDKException {
        queue(new Check(false, right.id, principalId, objectId));
    }

    public void cacheLimit(int limitId, String kind, int principalId, int objectId) throws SDKException {
        queue(new Check(true, limitId, principalId, objectId));
    }

    public void commit() throws SDKException {
        if (null == batch) {
            throw new SDKException("No batch is open");
        }
        for (Check check : batch) {
            cache.put(check.key, check.answer(store));
        }
        batch = null;
    }

    public void rollback() {
        batch = null;
    }

    private int answer(Check check) {
        final Integer cached = cache.get(check.key);
        return null == cached ? check.answer(store) : cached;
    }

    public int checkRight(RightDescriptor right, int principalId, int objectId) {
        return answer(new Check(false, right.id, principalId, objectId));
    }

    public ISecurityResult checkLimit(int limitId, String kind, int principalId, int objectId) {
        final int max = answer(new Check(true, limitId, principalId, objectId));
        final ILimitResult limit = new ILimitResult() {
            public int getMaxValue() {
                return max;
            }
        };
        return new ISecurityResult() {
            public Object getResult() {
                return limit;
            }
        };
    }
}
