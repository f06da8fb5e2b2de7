/*
 * Stand-in for the platform's property bag: properties kept in insertion order, keyed by id. An
 * array is a bag holding SI_TOTAL = n and its items under the ids 1..n.
 */
package com.crystaldecisions.celib.properties;

import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag extends LinkedHashMap<Object, Object> implements IProperties {
    private static final long serialVersionUID = 1L;

    /** Stores the value as a property under the id, replacing any earlier one. */
    public void setProperty(Integer id, Object value) {
        put(id, new Property(id, value));
    }

    public IProperty getProperty(Object id) {
        return (IProperty) get(id);
    }

    private Object valueOf(Object id) {
        final IProperty prop = getProperty(id);
        return null == prop ? null : prop.getValue();
    }

    public IProperties getProperties(Object id) {
        return (IProperties) valueOf(id);
    }

    public String getString(Object id) {
        return (String) valueOf(id);
    }

    public int getInt(Object id) {
        final Object value = valueOf(id);
        return null == value ? 0 : ((Integer) value).intValue();
    }

    public Date getDate(Object id) {
        return (Date) valueOf(id);
    }

    public IProperties copyAll() {
        final PropertyBag copy = new PropertyBag();
        for (Map.Entry<Object, Object> entry : entrySet()) {
            final IProperty prop = (IProperty) entry.getValue();
            Object value = prop.getValue();
            if (value instanceof IProperties) {
                value = ((IProperties) value).copyAll();
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.setProperty(prop.getID(), value);
        }
        return copy;
    }
}
