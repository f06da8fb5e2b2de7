/*
 * Stand-in for the platform's RightDescriptor: a right id and the kind and scope it applies to.
 * The stand-in CMS checks rights by id alone, so only the id is kept.
 */
package com.crystaldecisions.sdk.occa.infostore;

public final class RightDescriptor {
    public final int id;

    public RightDescriptor(int id, String kind, boolean isOwner, String scope, String applicableKind) {
        this.id = id;
    }
}
