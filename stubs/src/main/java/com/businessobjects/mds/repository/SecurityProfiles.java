/* Stand-in for the platform's SecurityProfiles: an indexed view of profiles. */
package com.businessobjects.mds.repository;

public interface SecurityProfiles {
    int size();

    SecurityProfile getSecurityProfile(int i);
}
