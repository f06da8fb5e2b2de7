/* Stand-in for the platform's ResourceIDImpl. */
package com.businessobjects.mds.repository;

public final class ResourceIDImpl implements ResourceID {
    private static final long serialVersionUID = 1L;

    private final String value;

    private ResourceIDImpl(String value) {
        this.value = value;
    }

    public static ResourceIDImpl create(String value) {
        return new ResourceIDImpl(value);
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
