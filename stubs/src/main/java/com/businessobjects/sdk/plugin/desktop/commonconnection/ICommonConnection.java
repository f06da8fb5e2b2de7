/* Stand-in for the platform's ICommonConnection: a CMS common (OLAP) connection. */
package com.businessobjects.sdk.plugin.desktop.commonconnection;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface ICommonConnection extends IInfoObject {
}
