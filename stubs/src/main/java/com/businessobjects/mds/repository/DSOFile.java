/* Stand-in for the platform's DSOFile: the file of a universe's data security options. */
package com.businessobjects.mds.repository;

public interface DSOFile extends RepositoryFile {
}
