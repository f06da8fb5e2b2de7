/* Stand-in for the platform's secured-connection message keys. */
package com.businessobjects.mds.securedconnection.resources;

public final class Messages {
    public static final String UNABLE_TO_RETRIEVE_SECURED_CONNECTION_FROM_CMS = "UNABLE_TO_RETRIEVE_SECURED_CONNECTION_FROM_CMS";

    private Messages() {
    }
}
