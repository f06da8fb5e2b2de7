/* Stand-in for the platform's IUserInfo: the logged-on user's id, name and locale. */
package com.crystaldecisions.sdk.occa.security;

import com.crystaldecisions.sdk.exception.SDKException;

import java.util.Locale;

public interface IUserInfo {
    int getUserID() throws SDKException;

    String getUserName() throws SDKException;

    Locale getLocale() throws SDKException;

    /** True when the user keeps the system's default locale instead of one of its own. */
    boolean isUserDefaultLocale() throws SDKException;
}
