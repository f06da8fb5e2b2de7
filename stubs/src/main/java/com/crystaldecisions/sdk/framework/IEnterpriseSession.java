/* Stand-in for the platform's IEnterpriseSession: one user's logon to the CMS. */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.security.ISecurityInfoMgr;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

public interface IEnterpriseSession {
    /** The named CMS service; the stand-in serves "InfoStore". */
    Object getService(String name) throws SDKException;

    IUserInfo getUserInfo() throws SDKException;

    ISecurityInfoMgr getSecurityInfoMgr() throws SDKException;

    /** A token that opens a new session for the same user through SessionMgr.logonWithToken. */
    String getLogonToken();
}
