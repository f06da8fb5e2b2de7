/* Stand-in for the platform's repository message keys. */
package com.businessobjects.mds.repository.resources;

public final class Messages {
    public static final String CMS_QUERY_FAILED_EXCEPTION = "CMS_QUERY_FAILED_EXCEPTION";

    private Messages() {
    }
}
