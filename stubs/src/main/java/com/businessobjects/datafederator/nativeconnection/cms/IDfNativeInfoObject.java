/* Stand-in for the platform's IDfNativeInfoObject: a CMS data-federation data source. */
package com.businessobjects.datafederator.nativeconnection.cms;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IDfNativeInfoObject extends IInfoObject {
}
