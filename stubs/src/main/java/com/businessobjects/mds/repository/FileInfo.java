/* Stand-in for the platform's FileInfo: the description of a repository file. */
package com.businessobjects.mds.repository;

public interface FileInfo {
    String getTitle();

    String getDescription();

    String getDataDigest();

    int getVersionNumber();

    ResourceID getResourceID();
}
