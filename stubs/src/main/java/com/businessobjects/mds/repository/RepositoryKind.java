/* Stand-in for the platform's RepositoryKind. */
package com.businessobjects.mds.repository;

public enum RepositoryKind {
    PUBLISHING, AUTHORING
}
