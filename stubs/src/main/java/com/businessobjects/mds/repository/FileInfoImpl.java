/*
 * Stand-in for the platform's FileInfoImpl. The modification date, last submitter and folder are
 * taken but not kept: nothing reads them.
 */
package com.businessobjects.mds.repository;

import java.io.Serializable;
import java.util.Date;

public final class FileInfoImpl implements FileInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final String dataDigest;
    private final int versionNumber;
    private final ResourceID resourceID;

    public FileInfoImpl(String title, String description, Date modificationDate, String lastSubmitter,
            String dataDigest, int versionNumber, ResourceID resourceID, ResourceID folderID) {
        this.title = title;
        this.description = description;
        this.dataDigest = dataDigest;
        this.versionNumber = versionNumber;
        this.resourceID = resourceID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDataDigest() {
        return dataDigest;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public ResourceID getResourceID() {
        return resourceID;
    }
}
