/* Stand-in for the platform's SLMetaDataInfoObjectException. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public class SLMetaDataInfoObjectException extends Exception {
    private static final long serialVersionUID = 1L;

    public SLMetaDataInfoObjectException(String message) {
        super(message);
    }
}
