/* Stand-in for the platform's IProperty: one id/value pair of a property bag. */
package com.crystaldecisions.sdk.properties;

public interface IProperty {
    Integer getID();

    Object getValue();
}
