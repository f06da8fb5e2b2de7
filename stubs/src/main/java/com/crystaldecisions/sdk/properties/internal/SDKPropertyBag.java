/* Stand-in for the platform's SDK property bag: a plain bag that an SDK element copies itself into. */
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.celib.properties.PropertyBag;

public class SDKPropertyBag extends PropertyBag {
    private static final long serialVersionUID = 1L;
}
