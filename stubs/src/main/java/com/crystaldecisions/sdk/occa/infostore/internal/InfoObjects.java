/* Stand-in for the platform's info-object collection. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi.info_wire_ob3;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.util.ArrayList;

final class InfoObjects extends ArrayList<IInfoObject> implements IInfoObjects, IPersistInfoObjects {
    private static final long serialVersionUID = 1L;

    /** Adds a new info object of the wire object's kind for each wire object, in order. */
    public void startUnpack(Object securitySession, InfoStore internalInfoStore, info_wire_ob3[] wireObjects) {
        for (info_wire_ob3 wireObject : wireObjects) {
            add(InfoObject.create(internalInfoStore, wireObject.kind, (PropertyBag) wireObject.properties.copyAll()));
        }
    }
}
