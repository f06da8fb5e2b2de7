/* Stand-in for the platform's IInfoObject: one CMS object and its properties. */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.properties.IProperties;

import java.util.Date;

public interface IInfoObject {
    IProperties properties();

    int getID();

    String getCUID();

    String getTitle();

    String getDescription();

    Date getUpdateTimeStamp();

    /** The CUID of the object named by SI_PARENTID, or null. */
    String getParentCUID();
}
