/* Stand-in for the platform's ParameterSet: a file's named parameters. */
package com.businessobjects.mds.repository;

import java.io.Serializable;
import java.util.Map;

public final class ParameterSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> values;

    public ParameterSet(Map<String, String> values) {
        this.values = values;
    }

    /** The parameter's value, or null when the set has no such parameter. */
    public String getParameterValue(String name) {
        return values.get(name);
    }
}
