/* Stand-in for the platform's RepositoryFolder; the plug-in only names it. */
package com.businessobjects.mds.repository;

public interface RepositoryFolder {
}
