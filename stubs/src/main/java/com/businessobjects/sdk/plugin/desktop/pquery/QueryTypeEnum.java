/* Stand-in for the platform's QueryTypeEnum: the type names of a persistent query's entries. */
package com.businessobjects.sdk.plugin.desktop.pquery;

public enum QueryTypeEnum {
    QueryView("QueryView");

    private final String type;

    QueryTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
