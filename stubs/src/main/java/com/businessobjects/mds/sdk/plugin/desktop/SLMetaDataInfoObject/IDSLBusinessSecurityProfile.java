/* Stand-in for the platform's IDSLBusinessSecurityProfile: the metadata file of a business security profile. */
package com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject;

public interface IDSLBusinessSecurityProfile extends IDSLSecurityProfile {
}
