/* Stand-in for the platform's IDSLSecurityProfile: the metadata file of a security profile. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLSecurityProfile extends IDSLMetaDataFile {
}
