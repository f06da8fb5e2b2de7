/* Stand-in for the platform's CMS security base: maps a metadata right to its CMS right id. */
package com.businessobjects.mds.security.cms;

import com.businessobjects.mds.security.MetadataRight;

public abstract class AbstractCmsSecurityService {
    private static final int FIRST_SYSTEM_RIGHT = 1;
    private static final int FIRST_KIND_RIGHT = 1000;

    /** A stable id for each right; system rights and kind-specific rights lie in separate ranges. */
    public static int toCms(MetadataRight right) {
        return (right.isSystemRight() ? FIRST_SYSTEM_RIGHT : FIRST_KIND_RIGHT) + right.ordinal();
    }
}
