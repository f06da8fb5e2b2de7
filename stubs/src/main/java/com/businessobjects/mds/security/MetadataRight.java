/* Stand-in for the platform's MetadataRight: the rights the plug-in checks on CMS objects. */
package com.businessobjects.mds.security;

public enum MetadataRight {
    View, UniverseDataAccess, ConnectionDataAccess, EditQuery;

    /** A system right applies to every kind of object; View is the one system right. */
    public boolean isSystemRight() {
        return View == this;
    }
}
