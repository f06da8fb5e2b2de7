/* Stand-in for the platform's SessionProperties: named values kept on a session. */
package com.businessobjects.dsl.framework.session;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> properties = new ConcurrentHashMap<>();

    /** Stores the value under the name; a null value removes the name. */
    public void putSessionProperty(String name, Object value) {
        if (null == value) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public Object getSessionProperty(String name) {
        return properties.get(name);
    }
}
