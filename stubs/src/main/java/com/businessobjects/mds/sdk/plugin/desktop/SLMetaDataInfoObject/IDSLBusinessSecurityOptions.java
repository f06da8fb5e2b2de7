/* Stand-in for the platform's IDSLBusinessSecurityOptions: the metadata file of a universe's business security options. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLBusinessSecurityOptions extends IDSLMetaDataFile {
}
