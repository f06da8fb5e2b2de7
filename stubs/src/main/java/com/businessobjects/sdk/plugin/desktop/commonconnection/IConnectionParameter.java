/* Stand-in for the platform's IConnectionParameter: one named parameter of a common connection. */
package com.businessobjects.sdk.plugin.desktop.commonconnection;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IConnectionParameter {
    String getName() throws SDKException;
}
