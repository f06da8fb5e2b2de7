/* Stand-in for the platform's wire object: the kind and a copy of the properties of one info object. */
package com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi;

import com.crystaldecisions.celib.properties.PropertyBag;

import java.io.Serializable;

public final class info_wire_ob3 implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String kind;
    public final PropertyBag properties;

    public info_wire_ob3(String kind, PropertyBag properties) {
        this.kind = kind;
        this.properties = properties;
    }
}
