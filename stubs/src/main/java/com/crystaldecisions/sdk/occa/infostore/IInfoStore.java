/* Stand-in for the platform's IInfoStore: queries the CMS and makes info-object collections. */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoStore {
    IInfoObjects query(String query) throws SDKException;

    IInfoObjects newInfoObjectCollection();
}
