/* Stand-in for the platform's ConnectionKind: relational, OLAP or multi-source. */
package com.businessobjects.mds.repository;

public enum ConnectionKind {
    RDBMS, OLAP, MSU
}
