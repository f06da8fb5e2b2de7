/* Stand-in for the platform's IDSLUniverse: the metadata file of a universe. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLUniverse extends IDSLMetaDataFile {
}
