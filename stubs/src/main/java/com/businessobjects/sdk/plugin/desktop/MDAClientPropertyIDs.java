/* Stand-in for the platform's client property-id constants: each is the registry id of its own name. */
package com.businessobjects.sdk.plugin.desktop;

import com.crystaldecisions.celib.properties.IDHelper;

public final class MDAClientPropertyIDs {
    public static final Integer SI_COMMON_CONNECTION = IDHelper.nameToID("SI_COMMON_CONNECTION");
    public static final Integer SI_QUERIES = IDHelper.nameToID("SI_QUERIES");
    public static final Integer SI_TYPE = IDHelper.nameToID("SI_TYPE");
    public static final Integer SI_VALUE = IDHelper.nameToID("SI_VALUE");

    private MDAClientPropertyIDs() {
    }
}
