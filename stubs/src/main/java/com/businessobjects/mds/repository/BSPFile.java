/* Stand-in for the platform's BSPFile: the file of a business security profile. */
package com.businessobjects.mds.repository;

public interface BSPFile extends SecurityProfile, RepositoryFile {
}
