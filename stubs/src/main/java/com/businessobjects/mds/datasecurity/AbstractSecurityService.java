/*
 * Stand-in for the platform's data-security service base: the owner principal, its cached group
 * memberships, and the factories for memberships and their clauses.
 */
package com.businessobjects.mds.datasecurity;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.mds.security.PrincipalInfo;

import java.util.Comparator;
import java.util.List;

public abstract class AbstractSecurityService extends AbstractManagedService {
    private static final long serialVersionUID = 1L;

    protected PrincipalInfo owner;
    protected GroupMembership<PrincipalInfo> ownerMembership;
    protected GroupMembership<Integer> ownerMembershipIds;

    /** An empty membership of the user whose clauses are ordered with the comparator. */
    protected <T> GroupMembership<T> createGroupMembership(T user, Comparator<? super T> comparator) {
        return new GroupMembership<T>(comparator);
    }

    /** A clause holding the members in the order given; the membership orders clauses itself. */
    protected <T> GroupMembership.Clause<T> createClause(List<T> members, Comparator<? super T> comparator) {
        return new GroupMembership.Clause<T>(members);
    }
}
