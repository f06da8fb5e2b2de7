/*
 * Stand-in for the platform's IProperties: a map from property id to IProperty, with typed
 * readers for the values.
 */
package com.crystaldecisions.sdk.properties;

import java.util.Date;
import java.util.Map;

public interface IProperties extends Map<Object, Object> {
    IProperty getProperty(Object id);

    /** The nested bag stored under the id, or null when there is none. */
    IProperties getProperties(Object id);

    String getString(Object id);

    int getInt(Object id);

    Date getDate(Object id);

    /** A deep copy: nested bags are copied too. */
    IProperties copyAll();
}
