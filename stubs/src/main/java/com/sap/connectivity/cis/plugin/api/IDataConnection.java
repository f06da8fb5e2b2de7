/* Stand-in for the platform's IDataConnection: a CMS relational data connection. */
package com.sap.connectivity.cis.plugin.api;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IDataConnection extends IInfoObject {
}
