/* Stand-in for the platform's property: one id and its value (Integer, Boolean, String, Date or a bag). */
package com.crystaldecisions.celib.properties;

import com.crystaldecisions.sdk.properties.IProperty;

import java.io.Serializable;

public final class Property implements IProperty, Serializable {
    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final Object value;

    public Property(Integer id, Object value) {
        this.id = id;
        this.value = value;
    }

    public Integer getID() {
        return id;
    }

    public Object getValue() {
        return value;
    }
}
