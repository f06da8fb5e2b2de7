/* Stand-in for the platform's RepositoryFileType: the kinds of metadata file in the repository. */
package com.businessobjects.mds.repository;

public enum RepositoryFileType {
    UNIVERSE, BUSINESS_SECURITY_OPTIONS, DATA_SECURITY_OPTIONS, BUSINESS_SECURITY_PROFILE, DATA_SECURITY_PROFILE
}
