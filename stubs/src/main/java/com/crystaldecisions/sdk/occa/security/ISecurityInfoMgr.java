/* Stand-in for the platform's ISecurityInfoMgr. */
package com.crystaldecisions.sdk.occa.security;

public interface ISecurityInfoMgr {
    ISecCacheControllerAdmin getSecCacheAdmin();

    ISecRightsAdmin getRightsAdmin();
}
