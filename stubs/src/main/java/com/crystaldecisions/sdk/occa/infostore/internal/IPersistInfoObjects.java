/* Stand-in for the platform's IPersistInfoObjects: a collection that rebuilds objects from wire objects. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi.info_wire_ob3;

public interface IPersistInfoObjects {
    void startUnpack(Object securitySession, InfoStore internalInfoStore, info_wire_ob3[] wireObjects);
}
