/* Stand-in for the platform's IDSLDataSecurityProfile: the metadata file of a data security profile. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLDataSecurityProfile extends IDSLSecurityProfile {
}
