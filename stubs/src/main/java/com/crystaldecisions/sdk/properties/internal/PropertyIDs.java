/* Stand-in for the platform's property-id constants: each is the registry id of its own name. */
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.celib.properties.IDHelper;

public final class PropertyIDs {
    public static final Integer SI_ID = IDHelper.nameToID("SI_ID");
    public static final Integer SI_CUID = IDHelper.nameToID("SI_CUID");
    public static final Integer SI_NAME = IDHelper.nameToID("SI_NAME");
    public static final Integer SI_DESCRIPTION = IDHelper.nameToID("SI_DESCRIPTION");
    public static final Integer SI_KIND = IDHelper.nameToID("SI_KIND");
    public static final Integer SI_SPECIFIC_KIND = IDHelper.nameToID("SI_SPECIFIC_KIND");
    public static final Integer SI_UPDATE_TS = IDHelper.nameToID("SI_UPDATE_TS");
    public static final Integer SI_TOTAL = IDHelper.nameToID("SI_TOTAL");
    public static final Integer SI_USERGROUPS = IDHelper.nameToID("SI_USERGROUPS");
    public static final Integer SI_CONNECTION_PARAMETERS = IDHelper.nameToID("SI_CONNECTION_PARAMETERS");
    public static final Integer SI_VALUE = IDHelper.nameToID("SI_VALUE");

    private PropertyIDs() {
    }
}
