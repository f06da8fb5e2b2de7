/* Stand-in for the platform's IDSLDataSecurityOptions: the metadata file of a universe's data security options. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLDataSecurityOptions extends IDSLMetaDataFile {
}
