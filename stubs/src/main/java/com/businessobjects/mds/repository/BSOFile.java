/* Stand-in for the platform's BSOFile: the file of a universe's business security options. */
package com.businessobjects.mds.repository;

public interface BSOFile extends RepositoryFile {
}
