/* Stand-in for the platform's IInternalInfoObject: an info object that packs into a wire object. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi.info_wire_ob3;

public interface IInternalInfoObject {
    info_wire_ob3 pack(boolean withSecurity);
}
