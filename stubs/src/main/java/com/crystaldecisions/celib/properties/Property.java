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

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Property && id.equals(((Property) obj).id)
                && java.util.Objects.equals(value, ((Property) obj).value);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return IDHelper.idToName(id) + "=" + value;
    }
}
